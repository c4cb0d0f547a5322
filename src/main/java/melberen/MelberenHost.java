package melberen;

import java.net.URI;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.websocket.ClientEndpoint;
import javax.websocket.ClientEndpointConfig;
import javax.websocket.ContainerProvider;
import javax.websocket.OnMessage;
import javax.websocket.Session;

import org.glassfish.tyrus.client.TyrusClientEngine;
import org.glassfish.tyrus.core.AnnotatedEndpoint;
import org.glassfish.tyrus.core.ComponentProviderService;
import org.glassfish.tyrus.core.ErrorCollector;

/**
 * Hosts the annotated endpoint MelberenClient in a JSR-356 client (Tyrus): connects it to the
 * URL of the property melberen.url, sends nothing, and closes once the given number of messages
 * (first argument, default 1) has arrived, or after 30 seconds.
 */
public class MelberenHost {

	static CountDownLatch arrived;

	/**
	 * MelberenClient, counting the messages that reach its handler (annotations are not
	 * inherited, so the overriding handler and the class carry them again).
	 */
	@ClientEndpoint
	public static class Counting extends MelberenClient {
		@OnMessage
		@Override
		public void onMessage(String message) {
			super.onMessage(message);
			arrived.countDown();
		}
	}

	public static void main(String[] args) throws Exception {
		String url = System.getProperty("melberen.url", "ws://192.168.0.104/renrenix/melberen/433/1111111/abc");
		arrived = new CountDownLatch(args.length > 0 ? Integer.parseInt(args[0]) : 1);
		// MelberenClient extends Endpoint, so connectToServer(client, uri) would run it as a
		// programmatic endpoint (onOpen only); Tyrus' AnnotatedEndpoint runs its annotated handlers.
		AnnotatedEndpoint endpoint = AnnotatedEndpoint.fromInstance(new Counting(), ComponentProviderService.createClient(),
				false, TyrusClientEngine.DEFAULT_INCOMING_BUFFER_SIZE, new ErrorCollector());
		Session session = ContainerProvider.getWebSocketContainer().connectToServer(endpoint,
				(ClientEndpointConfig) endpoint.getEndpointConfig(), URI.create(url));
		arrived.await(30, TimeUnit.SECONDS);
		session.close();
	}
}
