/*
 * Uploads local diagnostics to a remote endpoint in the background, once per instance. The
 * constructor schedules four one-shot jobs through Tools.runOnce. These upload and then delete old
 * log files, upload properties files from the working directory, write and upload a report of
 * installed printers, and call checkVersion. Every upload goes through upload(), which posts the
 * file's text with identifying query parameters and counts a reply beginning with "OK" as success.
 */
package renrenix.local;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.Date;

import javax.print.PrintService;
import javax.print.attribute.Attribute;
import javax.print.attribute.PrintServiceAttributeSet;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;

import softlenz.print.EscPos;
import softlenz.util.Datetime;
import softlenz.util.Exceptions;
import softlenz.util.FileUtil;
import softlenz.util.Tools;

/**
uploader
**/


public class LogUploader extends Servico
    {
    /**
     * The log being written right now. uploadLog skips it and scans its parent directory.
     */
    private File currentLogFile;
    
    public LogUploader(File currentLogFile)
        {
        this.currentLogFile = currentLogFile;
        // Jobs are scheduled with delays of 10000, 30000, 40000 and 2*60*1000 = 120000;
        // checkVersion has an empty body here.
        Tools.runOnce(new Runnable() { public void run() { uploadLog(); } }, 10000, null);
        Tools.runOnce(new Runnable() { public void run() { uploadProperties(); } }, 30000, null);
        Tools.runOnce(new Runnable() { public void run() { uploadImpressoras(); } }, 40000, null);
        Tools.runOnce(new Runnable() { public void run() { checkVersion(); } }, 2*60*1000, null);
        }
    
    protected void checkVersion()
        {
        
        }

    protected void uploadLog()
       {
       File d = currentLogFile.getParentFile();
       System.out.println("\n\nLog uploader: "+d.getAbsolutePath());
       // For each file other than the current log, unreadable files are skipped. Files over
       // 500*1024 = 512000 bytes are never uploaded: they are deleted unless created within the
       // last 15 days. All other files are uploaded and then deleted.
       for(File f: d.listFiles())
          {
          if (f.equals(currentLogFile)) continue; //pular o log atual
          
          if (!f.canRead()) { System.out.println("Não pode ler: "+f.getPath()); continue; }
          if (  f.length() > 500*1024) 
             {
             System.out.println("Maior que 500KB: "+f.getPath());
             
             boolean delete = true;
             try 
                {
                BasicFileAttributes attr = Files.readAttributes(f.toPath(), BasicFileAttributes.class);
                FileTime time = attr.creationTime();
                System.out.println("creationTime: "+time);
                // A file created 3 days ago is newer than now minus 15 days, so it is kept. If the
                // attributes can't be read, delete stays true and the file is removed.
                if (time.toMillis()>Datetime.sumDays(new Date(), -15).getTime()) { System.out.println("Muito recente: "+time); delete=false; }
                } 
             catch (Exception e) { e.printStackTrace(); }
             
             try { if (delete) { f.delete(); System.out.println("Excluiu: "+f.getPath()); } } catch (Exception e) { e.printStackTrace(); }
             
             System.out.println("Ignorando: "+f.getPath());
             continue; 
             }
          
          
          try 
             { 
             if (upload(f,"LogAgenteLocal")) 
                {
                System.out.println("Fez upload: "+f.getPath());
                }
             } 
          catch (Exception e) { System.out.println("Não fez upload: "+f.getPath()); }
          // Reached after success, after a false return, and after an exception alike, so a failed
          // upload still deletes the file.
          f.delete();
          }
       }
    
    protected void uploadProperties()
       {
       File d = new File(".");
       System.out.println("\n\nProperties uploader: "+d.getAbsolutePath());
       for(File f: d.listFiles())
          {
          // Matches any entry of the working directory whose lower-cased name contains
          // "properties". These files are only uploaded, never deleted.
          if (!f.getName().toLowerCase().contains("properties")) continue;
          if (!f.canRead()) { System.out.println("Não pode ler: "+f.getPath()); continue; }
          
          try 
             { 
             if (upload(f,"Properties")) 
                {
                System.out.println("Fez upload: "+f.getPath());
                }
             } 
          catch (Exception e) { e.printStackTrace(); }
          
          }
       }
    
    protected void uploadImpressoras()
       {
       StringBuffer sb = new StringBuffer();
       
       System.out.print("\n\nImpressoras instaladas:");
       String[] ss = EscPos.getAvailablePrinters();
       for (String s : ss) { System.out.print( "   ["+s+"]"); sb.append("   ["+s+"]"); }
       sb.append("\n---------");
       for (String s : ss) 
          {
          // Skips printer names containing "microsoft" or "onenote" and the name "Fax". An error
          // on one printer is written into the report, and the loop moves on to the next.
          if (s.toLowerCase().contains("microsoft") || s.equalsIgnoreCase("Fax") || s.toLowerCase().contains("onenote")) continue;
          
          try 
             { 
             PrintService p = EscPos.getPrinter(s); 
             sb.append("\n"+s+":");
             PrintServiceAttributeSet attributes = p.getAttributes();
             for (Attribute attribute : attributes.toArray()) 
                sb.append("\n   "+attribute.getName()+" = ["+(attribute.toString())+"]" );
             }
          catch (Exception e) { sb.append("\n"+Exceptions.getMessageAndTrace(e, 10)); }
          }
       
       try 
          { 
          // The report is written to printers.txt in the working directory before it is uploaded,
          // and the file is left in place afterwards.
          File f = new File("printers.txt");
          FileUtil.saveTextFile(f.getAbsolutePath(),sb.toString());
          if (upload(f,"Printers")) 
             {
             System.out.println("Fez upload: "+f.getPath());
             }
          } 
       catch (Exception e) { e.printStackTrace(); }
               
       }
    
    private boolean upload(File f, String tipo) throws Exception
       {
       long   bytes = Files.size(f.toPath());
       // An emp of 0 is sent as 1. The file name is URL-encoded, but tipo is appended as given.
       String url     = "https://sp.upload.example/rest/renrenix.cmds.LocalAgentCmd/upload?emp="+(WebServer.emp==0?1:WebServer.emp);
       
       url+="&"+"itg_filename" + "=" +URLEncoder.encode(f.getName(),"UTF8");
       url+="&"+"itg_tipo"     + "=" + tipo;
       // itg_valor is the size on disk from Files.size, not the length of the UTF-8 body actually
       // sent.
       url+="&"+"itg_valor"    + "=" + bytes;
       if (WebServer.token!=null) 
           url+="&_token="+WebServer.token;
       
       String s = "";
       for (String ip : WebServer.getIPs())
           {
           s+=(s.isEmpty()?"":",");
           s+=ip;
           }
       url+="&itg_id="+s;
       // the token is left out of the logged address
       String urlLog = url.replace("&_token="+WebServer.token, "");
       
       CloseableHttpClient client = Servico.getHttpClient(15);
       
       HttpPost post = new HttpPost(url);
       
       // The whole file is read as text and sent re-encoded as UTF-8 bytes in the POST body.
       String conteudo = FileUtil.loadTextFile(f);
       
       post.setHeader("charset", "UTF-8");
       HttpEntity entity = new ByteArrayEntity(conteudo.getBytes("UTF-8"));
       post.setEntity(entity);
       
       CloseableHttpResponse response =  client.execute(post);
       entity = response.getEntity();
       
       String responseBody = EntityUtils.toString(entity);
       
       // Any reply not starting with "OK" is logged and reported as false rather than thrown.
       // Network errors, in contrast, reach the caller as exceptions.
       if (!responseBody.startsWith("OK")) 
          {
          System.out.println("Não conseguiu postar o arquivo em "+urlLog+"\n\n   Resposta: "+responseBody);
          return false;
          }
       System.out.println("Postou o arquivo em "+urlLog); 
       return true;
       } 
    }
