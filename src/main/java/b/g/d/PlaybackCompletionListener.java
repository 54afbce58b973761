package b.g.d;

import android.content.ContextWrapper;
import android.media.MediaPlayer;

import com.evtavio.ringtones.QiratActivity;

/**
 * After a streamed surah ends, plays the next one, wrapping to the first after the last.
 */
public class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public QiratActivity.PlaybackTask task;

    public PlaybackCompletionListener(QiratActivity.PlaybackTask task) {
        this.task = task;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The task's dialog was built with the activity, under the dialog's theme wrapper.
        QiratActivity activity = (QiratActivity) ((ContextWrapper) task.progressDialog.getContext()).getBaseContext();
        activity.currentIndex++;
        if (activity.currentIndex >= activity.urls.size()) {
            activity.currentIndex = 0;
        }
        String url = "" + activity.urls.get(activity.currentIndex);
        activity.playSurahStream(url, url.replaceAll("[htt://+/,.]", ""));
    }
}
