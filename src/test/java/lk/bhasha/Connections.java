package lk.bhasha;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.rules.ExternalResource;

/** Test rule: records where the code connects to (each connection asks the JVM's proxy selector; none is used). */
public class Connections extends ExternalResource {

    private final List<String> urls = new CopyOnWriteArrayList<>();
    private ProxySelector direct;

    @Override
    protected void before() {
        direct = ProxySelector.getDefault();
        // Replaces the selector for the whole JVM and every thread. after() puts the previous one
        // back.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // select() runs on whichever thread opens the connection, such as worker threads,
                // so the list is a CopyOnWriteArrayList.
                urls.add(uri.toString());
                // NO_PROXY keeps connections direct, so recording them does not change where they
                // go.
                return List.of(Proxy.NO_PROXY);
            }

            // Failed connections are not recorded separately.
            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    @Override
    protected void after() {
        ProxySelector.setDefault(direct);
    }

    /** The addresses connected to that contain the text, in order. */
    public List<String> to(String part) {
        // toList() returns an unmodifiable snapshot. Later connections do not appear in it.
        return urls.stream().filter(url -> url.contains(part)).toList();
    }
}
