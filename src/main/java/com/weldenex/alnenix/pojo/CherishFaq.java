package com.weldenex.alnenix.pojo;

/**
 * One question of the Cherish FAQ with its answer.
 */
public class CherishFaq {

    private String question;
    private String answer;

    public CherishFaq(String question, String answer) {
        this.question = question;
        this.answer = answer;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
