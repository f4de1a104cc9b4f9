package lib.shared.app.core.player.gps.live;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * GPS points gathered while the live preview runs; emptied when the preview goes to the
 * background.
 */
public class LiveGpsChecker {
    public static final List<Object> liveCheckGpsPointList = Collections.synchronizedList(new ArrayList<>());
}
