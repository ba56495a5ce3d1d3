package com.github.shadowsocks.net;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the shadowsocks core library's connection test: one timed HTTP request to the test
 * URL, on the host that the system property ace.host names, which must answer 204.
 */
public class HttpsTest extends ViewModel {
    public abstract static class Status {
        public static final class Success extends Status {
        }

        public static final class Error extends Status {
        }
    }

    private static final int TIMEOUT_MS = 10_000;
    private final MutableLiveData<Status> status = new MutableLiveData<>();

    public LiveData<Status> getStatus() {
        return status;
    }

    public void testConnection() {
        String url = System.getProperty("ace.host", "https://connectivitycheck.gstatic.com") + "/generate_204";
        new Thread(() -> {
            boolean ok;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);
                ok = conn.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT;
                conn.disconnect();
            } catch (Exception e) {
                ok = false;
            }
            status.postValue(ok ? new Status.Success() : new Status.Error());
        }).start();
    }

    /** Clears the last result. */
    public void invalidate() {
        status.setValue(null);
    }
}
