// Stand-in for the RongCloud IM kit's bus events (io.rong.imkit.model.Event) that the app posts.
package io.rong.imkit.model;

import io.rong.imlib.model.Group;

import java.util.List;

public class Event {

    public static class ConnectEvent {
        private final boolean connectStatus;

        private ConnectEvent(boolean connectStatus) {
            this.connectStatus = connectStatus;
        }

        public static ConnectEvent obtain(boolean connectStatus) {
            return new ConnectEvent(connectStatus);
        }
    }

    /** The groups the user belongs to. */
    public static class SyncGroupEvent {
        private final List<Group> groups;

        public SyncGroupEvent(List<Group> groups) {
            this.groups = groups;
        }

        public List<Group> getGroups() {
            return groups;
        }
    }
}
