package com.weldenex.alnenix.dataholder;

/**
 * The lab-test holder slot of AppointmentHolder (get/setDiagnosticHolder). The lab flow keeps its
 * selection in DiagnosticHolderSearch; nothing reads or writes members of this type.
 */
public class DiagnosticHolder {
}
