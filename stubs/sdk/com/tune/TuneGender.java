// Stand-in for Tune's gender values (com.tune.TuneGender).
package com.tune;

public enum TuneGender {
    MALE, FEMALE
}
