package lib.shared.common.util.base;

import java.util.Timer;

/**
 * A Timer that remembers whether it was cancelled.
 */
public class RecTimer extends Timer {
    private boolean canceled;

    public RecTimer(String name) {
        super(name, true);
    }

    @Override
    public void cancel() {
        canceled = true;
        super.cancel();
    }

    public boolean isCanceled() {
        return canceled;
    }
}
