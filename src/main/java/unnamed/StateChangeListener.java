/*
 * State machine listener that forwards each transition, with its old state, new state and
 * metadata, to a target chosen by variant. Variant 0 calls MraidInteractor.s with the states cast
 * to MraidStateMachineFactory.State; any other variant calls SystemMediaPlayer.b with
 * MediaPlayerState values.
 */
package unnamed;

import com.smaato.sdk.core.util.Metadata;
import com.smaato.sdk.core.util.StateMachine;
import com.smaato.sdk.richmedia.mraid.dataprovider.MraidStateMachineFactory;
import com.smaato.sdk.richmedia.mraid.interactor.MraidInteractor;
import com.smaato.sdk.video.vast.vastplayer.MediaPlayerState;
import com.smaato.sdk.video.vast.vastplayer.system.SystemMediaPlayer;

public final class StateChangeListener implements StateMachine.Listener {
    public final int variant;
    public final Object target;

    /**
     * The target, and the states the machine reports, must match the variant's types, or
     * onStateChanged throws ClassCastException.
     */
    public StateChangeListener(Object target, int variant) {
        this.variant = variant;
        this.target = target;
    }

    @Override
    public final void onStateChanged(Object oldState, Object newState, Metadata metadata) {
        switch (this.variant) {
            case 0:
                MraidInteractor.s((MraidInteractor)this.target, (MraidStateMachineFactory.State)oldState, (MraidStateMachineFactory.State)newState, metadata);
                return;
            default:
                SystemMediaPlayer.b((SystemMediaPlayer)this.target, (MediaPlayerState)oldState, (MediaPlayerState)newState, metadata);
                return;
        }
    }
}
