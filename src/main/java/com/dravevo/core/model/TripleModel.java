/*
 * Holds three strings fixed at construction; this class exposes no getters to read them.
 */
package com.dravevo.core.model;

public class TripleModel {

    private String first;

    private String second;

    private String third;

    public TripleModel(String first, String second, String third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
