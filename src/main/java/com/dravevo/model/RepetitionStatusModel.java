/*
 * Wraps a boolean flag array. The no-argument constructor allocates nine false entries, while the
 * other constructor and the setter keep the caller's array itself, so changes through either
 * reference are shared.
 */
package com.dravevo.model;

public class RepetitionStatusModel {

    private  boolean[] repetitionStatusArray;

    public RepetitionStatusModel(){
        this.repetitionStatusArray = new boolean[9];
    }

    public RepetitionStatusModel(boolean[] repetitionStatusArray) {
        this.repetitionStatusArray = repetitionStatusArray;
    }


    public boolean[] getRepetitionStatusArray() {
        return repetitionStatusArray;
    }

    public void setRepetitionStatusArray(boolean[] repetitionStatusArray) {
        this.repetitionStatusArray = repetitionStatusArray;
    }


}
