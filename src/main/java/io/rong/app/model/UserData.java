/*
 * Declares no fields, only a fixed serialVersionUID for Java serialization.
 */
package io.rong.app.model;

import java.io.Serializable;

/**
 * The user data ("message") of a UserAll reply, looked up by userId.
 */
public class UserData implements Serializable {

    private static final long serialVersionUID = 1L;

}
