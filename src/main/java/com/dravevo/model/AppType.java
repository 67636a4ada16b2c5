/*
 * Three app kinds, each tied to a fixed int code that the package-private getType returns.
 */
package com.dravevo.model;

public enum AppType {
    home(0),
    app(1),
    runtime(2);

    private int type;

    AppType(int type) {
        this.type = type;
    }

    int getType() {
        return type;
    }
}
