/*
 * A mutable holder for one grid tile. The no-argument constructor leaves all three fields null to
 * be filled through setters, and the other constructor sets them at once.
 */
package com.dravevo.model;

/**
 * One tile of a group member grid: the member's uuid, avatar and name. The add and remove tiles
 * carry only "+" or "-" as their name.
 */
public class HeadName {

    private String uuid;
    /**
     * The avatar location kept as text. This class does not check or load it.
     */
    private String avatarUri;
    private String name;

    public HeadName() {
    }

    public HeadName(String uuid, String avatarUri, String name) {
        this.uuid = uuid;
        this.avatarUri = avatarUri;
        this.name = name;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getAvatarUri() {
        return avatarUri;
    }

    public void setAvatarUri(String avatarUri) {
        this.avatarUri = avatarUri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
