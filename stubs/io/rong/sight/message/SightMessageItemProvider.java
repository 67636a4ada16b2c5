// Stand-in for the RongCloud sight module's item provider: how a SightMessage is summed up in the
// conversation screens of the stand-in.
package io.rong.sight.message;

import io.rong.imkit.MessageItemProvider;

public class SightMessageItemProvider extends MessageItemProvider<SightMessage> {

    public SightMessageItemProvider() {
        super(SightMessage.class);
    }

    @Override
    public CharSequence getContentSummary(SightMessage data) {
        return "[小视频]";
    }
}
