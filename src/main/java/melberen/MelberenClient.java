/*
 * A WebSocket client that prints connection events and text messages to standard output, each
 * tagged with the time its instance was created. The annotated handlers serve a javax.websocket
 * container. The main method uses a separate library instead: it connects to the URL in system
 * property "melberen.url" or a built-in default, prints any text message received, and disconnects
 * straight after connecting.
 */
package melberen;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketFactory;

import javax.websocket.ClientEndpoint;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;

import softlenz.util.Datetime;

@ClientEndpoint
public class MelberenClient extends Endpoint {

	private static Object waitLock = new Object();
	/**
	 * Timestamp taken when the instance is created, used to tell instances apart in log lines.
	 */
	private String meunome = Datetime.nowYYYY_MM_DD_HH_MM_SS();

	@OnMessage
	public void onMessage(String message) {
		System.out.println(meunome+" - Chegou no cliente: " + message);
	}

	@OnError
	public void onError(Throwable e) {
		System.out.println(meunome);
		e.printStackTrace();
	}

	@OnClose
	public void onClose() {
		System.out.println(meunome+" - Fechou conexao");
	}

	@OnOpen
	public void onOpen(Session session, EndpointConfig config) {
		System.out.println("onOpen: "+meunome+ " - Abriu conexao");
		System.out.println("onOpen ... config: "+config.getUserProperties());
		System.out.println("onOpen ... session: "+session.getId());
	}

	public static void main(String[] args) throws Exception {
	
		WebSocket websocket = new WebSocketFactory().createSocket(
				System.getProperty("melberen.url", "ws://192.168.0.104/renrenix/melberen/433/1111111/abc"))
			.addListener(new WebSocketAdapter() {
				
				@Override
				public void onTextMessage(WebSocket ws, String message) {
					System.out.println("Received msg: " + message);

				}
			})
			.connect();
		
		websocket.disconnect();

	}


}
