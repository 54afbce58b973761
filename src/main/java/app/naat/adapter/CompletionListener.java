package app.naat.adapter;

import android.content.ContextWrapper;
import android.media.MediaPlayer;

import com.evtavio.ringtones.PlayNaatActivity;

/**
 * After a streamed item ends, plays the next one, wrapping to the first after the last.
 */
public class CompletionListener implements MediaPlayer.OnCompletionListener {
    public PlayNaatActivity.StreamPrepareTask task;

    public CompletionListener(PlayNaatActivity.StreamPrepareTask task) {
        this.task = task;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The task's dialog was built with the activity, under the dialog's theme wrapper.
        PlayNaatActivity activity = (PlayNaatActivity) ((ContextWrapper) task.preparingDialog.getContext()).getBaseContext();
        activity.currentIndex++;
        if (activity.currentIndex >= activity.items.size()) {
            activity.currentIndex = 0;
        }
        String url = "" + activity.items.get(activity.currentIndex).url;
        activity.playStream(url, url.replaceAll("[htt://+/,]", ""));
    }
}
