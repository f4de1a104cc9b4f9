/*
 * Wraps one HttpURLConnection with a unique id taken from a shared atomic counter, plus length
 * fields that HttpDownloader.transferData fills in. register and deregister add the task to and
 * remove it from a static set of active tasks, locking on that set for each change. Equality and
 * hash rest on id alone, so set membership follows the id.
 */
package app.download.http;

import java.net.HttpURLConnection;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpTask {

    public static final AtomicInteger nextId = new AtomicInteger(1);
    /**
     * register and deregister lock on this set for each change.
     */
    public static final HashSet<HttpTask> activeTasks = new HashSet<HttpTask>();

    public final int id;
    public final HttpURLConnection connection;

    public long totalLength;
    public long downloadedLength;

    public HttpTask(String url, HttpURLConnection connection) {
        this.connection = connection;
        this.id = nextId.getAndIncrement();
    }

    public HttpTask deregister() {
        synchronized (activeTasks) {
            activeTasks.remove(this);
        }
        return this;
    }

    public HttpTask register() {
        synchronized (activeTasks) {
            activeTasks.add(this);
        }
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (HttpTask.class != obj.getClass()) {
            return false;
        }
        HttpTask other = (HttpTask) obj;
        if (id != other.id) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + id;
        return result;
    }


}
