/*
 * Keeps one connection to an MQTT broker open and publishes this agent's status and messages on
 * it, all under a base topic taken from the properties. setProperties adds the broker details and
 * keeps the properties, and run() makes this instance the static singleton, starts connecting,
 * then pings every 300 seconds. On each connect, connectComplete subscribes to the getPing subtree
 * of the base topic, and messageArrived answers any such message with a ping. The static pub,
 * pubErro and pubException helpers build JSON and send it through the singleton's pubToMq, which
 * publishes on a thread of its own. Until a singleton exists, that JSON is dropped.
 */
package renrenix.local;

import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.paho.mqttv5.client.IMqttMessageListener;
import org.eclipse.paho.mqttv5.client.IMqttToken;
import org.eclipse.paho.mqttv5.client.MqttAsyncClient;
import org.eclipse.paho.mqttv5.client.MqttCallback;
import org.eclipse.paho.mqttv5.client.MqttConnectionOptions;
import org.eclipse.paho.mqttv5.client.MqttDisconnectResponse;
import org.eclipse.paho.mqttv5.client.persist.MemoryPersistence;
import org.eclipse.paho.mqttv5.common.MqttException;
import org.eclipse.paho.mqttv5.common.MqttMessage;
import org.eclipse.paho.mqttv5.common.MqttSubscription;
import org.eclipse.paho.mqttv5.common.packet.MqttProperties;
import org.json.JSONArray;

import softlenz.json.JSONWraper;
import softlenz.util.Datetime;
import softlenz.util.RegexMatch;
import softlenz.util.Str;
import softlenz.util.Tools;
import softlenz.util.Util;

public class LocalMQTT extends Servico implements MqttCallback, IMqttMessageListener 
   {
    /**
     * Set by the first instance constructed and again by run(). Every static helper and
     * addListener works through it, so nothing is published or registered before then.
     */
    private static LocalMQTT singleton = null;
    /**
     * These broker values are copied into every Properties object passed to setProperties and
     * overwrite any entries with the same keys.
     */
    static private class BROKER { private static final int PORT = 1883; private static final String SERVER = "mqtt.broker.example",USERNAME="username", PASSWORD = "<PASSWORD>"; }
    /**
     * Copy-on-write, so ping() can walk the list while addListener adds to it from other threads
     * without a ConcurrentModificationException.
     */
    List<Listener> listeners = new CopyOnWriteArrayList<>();
    
    /**
     * Starts a standalone instance whose properties hold only a topic; setProperties adds the
     * broker entries.
     */
    public static void main(String args[]) throws Exception 
        {
        Properties p = new Properties();
        p.put("topic", "T3ST3/e433");
        LocalMQTT m  = new LocalMQTT();
        m.setNome("MAINMQTT").setProperties(p).runAsDaemon();
        }
    
    Properties prop = new Properties();
    @Override
    public Command setProperties(Properties p) 
        {
        // The port goes in as an Integer; getParametro turns it into text with toString(), and
        // run() parses it back with strToInt.
        p.put("broker",   BROKER.SERVER);
        p.put("port",     BROKER.PORT);
        p.put("username", BROKER.USERNAME);
        p.put("password", BROKER.PASSWORD);
        
        
        // The caller's Properties object itself is kept, not a copy, so the entries written above
        // also appear in the caller's object.
        this.prop = p;
        return this;
        }
    /**
     * A missing key gives "" rather than null, which the isEmpty() checks on topic and username in
     * setMqttBroker depend on.
     */
    @Override
    public String getParametro(String key)
        {
        Object o = prop.get(key);
        if (o==null) return "";
        return o.toString();
        }
    
    /**
     * When this instance was created, reported under "instancia" in every ping.
     */
    private Date           hrInstancia = new Date();
    private MqttAsyncClient mqttClient= null; 
    private String topic="";
    /**
     * Static and built once by setHostname; it serves both as the MQTT client id and as the
     * "hostname" field of published JSON.
     */
    public static String hostname = null;
    
    public LocalMQTT()
        {
        // A request's fresh instance never replaces the running one.
        if (singleton==null) singleton = this;
        }    
  
    private LocalMQTT setMqttBroker(String broker, int port, String topic, String username, String password) 
        {
        // With this fallback the base topic is never empty once connecting starts, so pubToMq's
        // empty-topic guard only drops calls made before this point.
        if (topic.isEmpty()) topic = "SEGREDO/e999";
        this.topic = topic;
        
        setHostname();
        
        System.out.println("Iniciando MQTT:"+broker+":"+port+"/"+topic);
        
        // The digits captured after an 'e' become WebServer.emp; for the topic "T3ST3/e433" in
        // main, the captured group is "433".
        RegexMatch r = new RegexMatch(topic, ".*e(\\d+).*");
        if (r.matched()) WebServer.emp = r.getIntToken();
        
        try 
            {
            // MemoryPersistence keeps in-flight message state only in memory, so it does not
            // survive a restart.
            this.mqttClient = new MqttAsyncClient("tcp://"+broker+":"+port, hostname, new MemoryPersistence());
            mqttClient.setCallback(this);
            
            MqttConnectionOptions connOpts = new MqttConnectionOptions();
            // The reconnect delay starts at 1 s and is capped at 20 s. Clean start drops
            // subscriptions on each connect, which is why connectComplete subscribes again.
            // Packets are limited to 100*1024 = 102400 bytes.
            connOpts.setAutomaticReconnect(true);
            connOpts.setAutomaticReconnectDelay(1, 20);
            connOpts.setCleanStart(true);
            connOpts.setMaximumPacketSize(100*1024L);
            connOpts.setUseSubscriptionIdentifiers(true);
            
            // Credentials are sent only when a username is configured; getBytes() with no argument
            // encodes the password in the platform default charset.
            if (!username.isEmpty())
                {
                connOpts.setUserName(username);
                connOpts.setPassword(password.getBytes());
                }
            
            (new Thread(new Runnable() 
                { 
		@Override public void run() 
		  { 
                  // Makes up to 10 first-connect attempts, waiting 10 s after each failure, and
                  // stops at the first success. After ten failures the thread ends, and later
                  // reconnects are left to automatic reconnect. Connecting on a separate thread
                  // lets run() go on to its ping loop at once.
                  int i=0;
                  while (i<10)
                    {
                    System.out.print("   Conectando a "+mqttClient.getServerURI()+" hostname:"+hostname+" topic:"+LocalMQTT.this.topic+" ...   ");
                    try  { IMqttToken token = LocalMQTT.this.mqttClient.connect(connOpts); token.waitForCompletion(); break; } catch(MqttException e) { e.printStackTrace(); Tools.sleepSeconds(10); i++;} 
                    }
		  }
		})).start();
            } 
        catch (Exception e) { e.printStackTrace(); }
        return this;
        }
    
    /**
     * Built only on the first call as "ag_" + host name passed through onlyLettersAndNumbers + "_"
     * + the digits of the current time. The time suffix makes the client id differ from one start
     * to the next.
     */
    public String setHostname()
        {
        if ( hostname != null ) return hostname;
        hostname = "";
        try 
                {
                InetAddress ip = InetAddress.getLocalHost();
                hostname       = ip.getHostName();
                hostname       = Str.onlyLettersAndNumbers(hostname);
                hostname       = hostname+"_"+Str.onlyDigits(Datetime.nowHH_MM_SS());
                } 
            catch (Exception e) 
                {
                // If the local host can't be resolved, the name becomes a rounded random number
                // below 10000 followed by the exception message, and still gets the "ag_" prefix.
                hostname = Util.round0((Math.random()*10000))+e.getMessage();
                System.out.println("Não foi possível determinar o nome do computador... utilizando "+hostname); 
                }
            hostname = "ag_"+hostname;
            return hostname;
        }
    
    @Override
    public void run() 
        {
        // Takes the singleton role even if another instance was constructed first, so static
        // publishing targets the instance that owns the client.
        singleton = this;
        Datetime.setThreadTimezone( TimeZone.getDefault() );
        
        setMqttBroker(getParametro("broker"), Str.strToInt(getParametro("port")), getParametro("topic"), getParametro("username"), getParametro("password") );
        
        // Never returns. Each round sleeps 300 s, then pings; a ping while disconnected is dropped
        // after pubToMq's short wait.
        while (true)
            {
            Tools.sleepSeconds(300);
            ping();
            }
        }        
    
    @Override
    public String go(HttpServletRequest request) throws Exception 
        {
        // Answers from the running instance, whose run() has created the client.
        return singleton.mqttClient.getCurrentServerURI();
        }
    
    /**
     * Only logs the disconnect; automatic reconnect brings the connection back, and
     * connectComplete then runs again.
     */
    @Override
    public void disconnected(MqttDisconnectResponse disconnectResponse) 
        {
        System.out.println("\n   MQTT desconectado: "+disconnectResponse.getReasonString());
        }
    @Override
    public void authPacketArrived(int reasonCode, MqttProperties properties) 
        {
        
        }
    @Override
    public void mqttErrorOccurred(MqttException exception) 
        {
        System.out.println("\n   MQTT error: "+exception.getMessage()); 
        }
    
    /**
     * Only topics containing "/getPing" trigger a reply, and the message payload is ignored.
     */
    @Override 
    public void messageArrived(String topic, MqttMessage message) throws Exception
        { 
        if (topic.contains("/getPing")) ping();
        }
    
    /**
     * Builds the status document: host name, the path of a relative File "x.txt", current time as
     * epoch millis and formatted text, and this instance's creation time and properties name. It
     * adds one entry per listener, skipping null listeners and listeners whose getPing() returns
     * null. It is published pretty-printed with indent 2 under the "AgenteLocal" subtopic.
     */
    private void ping()
        {
        Date d = new Date();
        File f = new File("x.txt");
        String dir = f.getPath();
        JSONWraper j = new JSONWraper()
                .put("PING", "-")
                .put("hostname", hostname)
                .put("dir",      dir)
                .put("now", d.getTime()+"")
                .put("time", Datetime.toStr_YYYY_MM_DD_HH_MM_SS(d))
                .put("instancia", new JSONWraper()
                    .put("hrInstancia",hrInstancia.getTime()+"")
                    .put("time", Datetime.toStr_YYYY_MM_DD_HH_MM_SS(hrInstancia))
                    .put("properties", getPropertieName())
                    );
        JSONArray jj = new JSONArray();
        for (Listener l: listeners)
            if (l!=null)
                {
                JSONWraper jL = l.getPing();
                if (jL!=null) jj.put(jL.jsonObject);
                }
        j.put("services", jj);
        
        pubToMq("AgenteLocal", j.toString(2));
        } 
    
    @Override 
    public void deliveryComplete(IMqttToken token) 
        { 
        // Prints "M" for each completed delivery, except when the token has exactly one topic and
        // that topic contains "PING".
        if (token.getTopics().length==1)
        if (token.getTopics()[0].contains("PING")) return;
        System.out.print("M");
        }  
    
    /**
     * Runs on the first connect and on every automatic reconnect. Clean start discards
     * subscriptions, so the ping subscription is made again each time. Afterwards it waits 5 s and
     * publishes a ping, on a thread of its own: blocking the client's callback thread here could
     * stall the client before the subscription completes.
     */
    public void connectComplete(boolean reconnect, String serverURI) 
        {
        System.out.println("\n   MQTT Conectado: "+serverURI);
        
        (new Thread(new Runnable() 
            {
            @Override public void run()
                {
                try 
                    {
                    // The subscription uses QoS 0 and subscription identifier 0, and it passes
                    // this object as the message listener, so matching messages reach
                    // messageArrived.
                    String t = topic+"/getPing/#";
                    MqttSubscription sub = new MqttSubscription(t, 0);
                    MqttProperties  props = new MqttProperties();
                    props.setSubscriptionIdentifiers(Arrays.asList(0));
                    IMqttToken token = mqttClient.subscribe(sub, null, null, LocalMQTT.this, props);
                    token.waitForCompletion();
                    System.out.println("\n   MQTT Sub ping: "+t);
                    } 
                catch (MqttException e) { e.printStackTrace(); }
        
                Tools.sleepSeconds(5);
                ping();
                }
            })).start();
        } 
    
    /**
     * The static entry points all route through the singleton; with no singleton the payload is
     * dropped silently.
     */
    private static void pub(String subTopic, String payload)
        { if (singleton!=null) singleton.pubToMq(subTopic, payload); }
    
    @Deprecated
    public static void pubX(String subTopic, String payload) 
        { if (singleton!=null) singleton.pubToMq(subTopic, payload); }
    
    /**
     * A listener added while no singleton exists is discarded, not queued for later.
     */
    public  static void addListener(Listener l)
        { 
        if (singleton!=null)
            {
            singleton.listeners.add(l); 
            System.out.println("Adicionado serviço ao MQTT: "+l.getClass().getSimpleName());
            }
        }
    
    /**
     * Topic rules: a subTopic starting with "/" is used as an absolute topic without that slash,
     * so "/a/b" becomes "a/b". Otherwise it is appended to the base topic with exactly one slash,
     * so "T3ST3/e433" plus "AgenteLocal" becomes "T3ST3/e433/AgenteLocal". Each call starts its
     * own thread, so callers never block on the network.
     */
    private void pubToMq(final String subTopic, final String payload) 
        { 
        if ( mqttClient==null ) return;
        if ( topic.isEmpty() ) return;
        (new Thread(new Runnable() 
            {
            @Override public void run()
                {
                int c = 0;
                // Checks the connection up to 11 times, 100 ms apart (about 1 s), because ++c
                // exceeds 10 on the eleventh failed check. Then it gives up and the message is
                // lost.
                while (!mqttClient.isConnected()) { System.out.print("m"); if (++c>10) { System.out.println("MQTT desconectado"); return;} Tools.sleep(100L);}
                
                MqttMessage message = new MqttMessage(payload.getBytes(StandardCharsets.UTF_8));
                message.setQos(0);
                try 
                    { 
                    String t = topic;
                    if (subTopic.startsWith("/")) t = subTopic.substring(1); else t+= ( t.endsWith("/")?"":"/") + subTopic;
                    mqttClient.publish(t, message); 
                    
                    // Logs each published topic the first time it is seen and appends it to the
                    // shared topics string. The class lock keeps concurrent publisher threads from
                    // losing each other's additions. contains() is a substring test, so a topic
                    // contained in one already recorded is not logged.
                    synchronized (LocalMQTT.class)
                        {
                        if (!topics.contains(t))
                            {
                            System.out.println("\nmqtt-pub:"+t); 
                            topics+=" "+t;
                            }
                        }
                    } 
                catch (MqttException e) { e.printStackTrace(); }
                }
            })).start();         
        } 
    /**
     * Space-separated record of the topics already logged by pubToMq.
     */
    public static String topics="";
    

    /**
     * Stamps every outgoing document with host name, formatted time and epoch-millis timestamp,
     * then publishes it compactly under "AgenteLocal".
     */
    private static void pub(JSONWraper j)
        { 
        if (singleton==null) return;
        Date d = new Date();
        j.put("hostname"  , hostname).put("time"     , Datetime.toStr_YYYY_MM_DD_HH_MM_SS(d)).put("timestamp", d.getTime());
        pub("AgenteLocal",j.toString()); 
        }
    
    /**
     * When c is a Listener, its getJ() supplies the starting document; otherwise a new one is
     * used. For any non-null c the document also gets its simple class name and the build date
     * from getClassBuildDate. The other pub, pubErro and pubException variants follow the same
     * pattern.
     */
    public static void pub(Object c, String msg)
        { 
        JSONWraper j = (c!=null? (c instanceof Listener ? ((Listener) c).getJ() : null) : null); if (j==null) j = new JSONWraper();
        j.put("msg",msg); 
        if (c!=null) { j.put("class", c.getClass().getSimpleName() ); j.put("compilacao", Datetime.toStr_YYYY_MM_DD_HH_MM_SS(getClassBuildDate(c))); }
        pub(j);
        }
    public static void pub(Object c, JSONWraper json)
        { 
        JSONWraper j = (c!=null? (c instanceof Listener ? ((Listener) c).getJ() : null) : null); if (j==null) j = new JSONWraper();
        if (c!=null) { j.put("class", c.getClass().getSimpleName() ); j.put("compilacao", Datetime.toStr_YYYY_MM_DD_HH_MM_SS(getClassBuildDate(c))); }
        // The caller's JSON is merged in after the class fields, just before publishing.
        j.putAll(json); pub(j); }
    public static void pubException(Object c, Throwable t)
        { 
        JSONWraper j = (c!=null? (c instanceof Listener ? ((Listener) c).getJ() : null) : null); if (j==null) j = new JSONWraper();
        // t.getMessage() may be null; the exception's simple class name is always recorded under
        // "exc".
        j.put("erro", t.getMessage() ); 
        j.put("exc" , t.getClass().getSimpleName() ); 
        if (c!=null) { j.put("class", c.getClass().getSimpleName() ); j.put("compilacao", Datetime.toStr_YYYY_MM_DD_HH_MM_SS(getClassBuildDate(c))); }
        pub(j);
        }
    public static void pubException(Object c, String msg, Throwable t)
        { 
        JSONWraper j = (c!=null? (c instanceof Listener ? ((Listener) c).getJ() : null) : null); if (j==null) j = new JSONWraper();
        if (c!=null) { j.put("class", c.getClass().getSimpleName() ); j.put("compilacao", Datetime.toStr_YYYY_MM_DD_HH_MM_SS(getClassBuildDate(c))); }
        j.put("msg", msg ); 
        j.put("erro", t.getMessage() ); 
        j.put("exc" , t.getClass().getSimpleName() );
        pub(j);
        }
    public static void pubErro(Object c, String erro) 
        { 
        JSONWraper j = (c!=null? (c instanceof Listener ? ((Listener) c).getJ() : null) : null); if (j==null) j = new JSONWraper();
        j.put("erro", erro ); 
        if (c!=null) { j.put("class", c.getClass().getSimpleName() ); j.put("compilacao", Datetime.toStr_YYYY_MM_DD_HH_MM_SS(getClassBuildDate(c))); }
        pub(j);
        }
    
    // Last-modified date of the class file, or of the jar that contains it
    private static Date getClassBuildDate(Object o) 
        {
        URL resource = null;
        if (o==null) return null;
        try 
            {   
            // Looks up the class file by simple name, relative to the class's own package; if none
            // is found the date is null.
            resource = o.getClass().getResource(o.getClass().getSimpleName() + ".class");
            if ( resource == null) return null;
            if (resource.getProtocol().equalsIgnoreCase("file")) 
                {
                // For a class loaded from a directory, this is the modification time of the .class
                // file itself.
                File f = new File(resource.toURI());
                return new Date(f.lastModified());

                } 
            else if (resource.getProtocol().equalsIgnoreCase("jar")) 
                {
                String path = resource.getPath();
                // A jar resource path looks like
                // "file:/app/x.jar!/renrenix/local/LocalMQTT.class". Dropping the first 5
                // characters ("file:") and everything from "!" leaves "/app/x.jar".
                path = path.substring(5, path.indexOf("!"));
                File f = new File(path);
                return new Date(f.lastModified());
                } 
            }
        catch (Exception e) { return null; }
        return null;
        }
    }
