/*
 * Wraps an S3-compatible object store. A fixed table holds the account settings, and an entry is
 * found by access key or taken as the first one; each entry lazily builds one AmazonS3 client and
 * reuses it. The upload, delete, metadata, move and fetch methods make their client calls inside
 * synchronized(this), so calls on one instance use the shared client one at a time. Uploads and
 * moves mark objects public-read and return the object's URL, and the other methods also accept
 * such a URL in place of a bare key.
 */
package acquire;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import softlenz.util.FileUtil;
import softlenz.util.Str;

public class S3RenreNix {

	static S3RenreNix[] apps = {
			new S3RenreNix("YOUR_ACCESS_KEY","YOUR_SECRET_KEY","fr-par","https://s3.fr-par.scw.cloud","acquire")
			};

	public String accessKey;
	public String secretKey;
	public String region;
	public String endPoint;
	public String bucket;
	
	private AmazonS3 s3;
	
	S3RenreNix(String accessKey, String secretKey, String region, String endPoint, String bucket) {
		this.accessKey = accessKey;
		this.secretKey = secretKey;
		this.region = region;
		this.endPoint = endPoint;
		this.bucket = bucket;
	}
	
	/**
	 * Searches the table in order by access key and returns null when no entry matches.
	 */
	public static S3RenreNix getInstance(String accessKey) {
		for(S3RenreNix app : apps) {
			if(app.accessKey.equals(accessKey)) {
				return app;
			}
		}
		return null;
	}

	public static S3RenreNix getDefaultInstance() {
		return apps[0];
	}
	
	/**
	 * Builds the client once from static credentials and the configured endpoint and region, then
	 * caches it in s3. Callers invoke this inside synchronized(this) before they use the field.
	 */
	public AmazonS3 getS3() {
		if(s3 != null) return s3;
		BasicAWSCredentials c = new BasicAWSCredentials( accessKey, secretKey);
		AWSCredentialsProvider cP = new AWSStaticCredentialsProvider(c);
		s3 = AmazonS3ClientBuilder
				.standard()
				.withCredentials(cP)
				.withEndpointConfiguration(
						new AwsClientBuilder.EndpointConfiguration(endPoint,region))
				.build();
		return s3;
	}	
	
	public String putImage(String filekey, byte[] bytes) {
		InputStream is = new ByteArrayInputStream(bytes);
		ObjectMetadata om = new ObjectMetadata();
		// The length comes from the byte array, so the upload size is known before the data is
		// streamed.
		om.setContentLength(bytes.length);
		// The content type follows the extension: "photo.JPG" gives image/jpeg, and "logo.Png"
		// gives image/png from the text after the last dot.
		if(filekey.toLowerCase().endsWith(".jpg")) {
			om.setContentType("image/jpeg");
		} else {
			om.setContentType("image/"+Str.rightOfLast(filekey.toLowerCase(),"."));
		}
		String url;
		synchronized(this)  {
			getS3();
			s3.putObject(new PutObjectRequest(bucket, filekey, is, om).withCannedAcl(CannedAccessControlList.PublicRead));
			url = s3.getUrl(bucket, filekey).toString();
		}
		try {
			is.close();
		} catch (IOException e) {e.printStackTrace();}
		return url;
	}

	public String putDoc(String filekey, String contentType, byte[] bytes) {
		InputStream is = new ByteArrayInputStream(bytes);
		ObjectMetadata om = new ObjectMetadata();
		om.setContentLength(bytes.length);
		om.setContentType(contentType);
		String url;
		synchronized(this)  {
			getS3();
			s3.putObject(new PutObjectRequest(bucket, filekey, is, om).withCannedAcl(CannedAccessControlList.PublicRead));
			url = s3.getUrl(bucket, filekey).toString();
		}
		try {
			is.close();
		} catch (IOException e) {e.printStackTrace();}
		return url;
	}
	
	public void delete(String key) {
		// A value containing "//" is taken as a URL and cut with Str.rightOf, first past "//" and
		// then past the next "/", so that only the object key reaches the store.
		if(key.contains("//")) {
			key = Str.rightOf(key, "//");
			key = Str.rightOf(key, "/");
		}
		synchronized(this)  {
			getS3();
			s3.deleteObject(bucket, key);
		}
	}	
	
	public ObjectMetadata getMetadata(String key) {
		if(key.contains("//")) {
			key = Str.rightOf(key, "//");
			key = Str.rightOf(key, "/");
		}
		synchronized(this)  {
			getS3();
			return s3.getObjectMetadata(bucket, key);
		}
	}	

	public String mvImage(String srcKey, String dstKey) throws IOException {
		if(srcKey.contains("//")) {
			srcKey = Str.rightOf(srcKey, "//");
			srcKey = Str.rightOf(srcKey, "/");
		}
		if(dstKey.contains("//")) {
			dstKey = Str.rightOf(dstKey, "//");
			dstKey = Str.rightOf(dstKey, "/");
		}
		synchronized(this)  {
			getS3();
			// Streams the source object straight into the new upload. If putObject throws, the
			// delete below is skipped, so the source survives a failed move.
			S3Object object = s3.getObject(bucket, srcKey);
			S3ObjectInputStream is = object.getObjectContent();
	        ObjectMetadata om = new ObjectMetadata();
			if(dstKey.toLowerCase().endsWith(".jpg")) {
				om.setContentType("image/jpeg");
			} else {
				om.setContentType("image/"+Str.rightOfLast(dstKey.toLowerCase(),"."));
			}
			try {
				s3.putObject(new PutObjectRequest(bucket, dstKey, is, om).withCannedAcl(CannedAccessControlList.PublicRead));
				// From here on, dstKey holds the public URL that the method returns.
				dstKey = s3.getUrl(bucket, dstKey).toString();
			} finally {
				try {
					is.close();
				} catch (IOException e) {e.printStackTrace();}
			}
			s3.deleteObject(bucket, srcKey);
			return dstKey;
		}
	}

	public byte[] getImage(String srcKey) throws IOException {
		if(srcKey.contains("//")) {
			srcKey = Str.rightOf(srcKey, "//");
			srcKey = Str.rightOf(srcKey, "/");
		}
		synchronized(this)  {
			getS3();
			S3Object object = s3.getObject(bucket, srcKey);
			S3ObjectInputStream is = object.getObjectContent();
			try {
				// The stream is closed in the finally block even when reading fails.
				return FileUtil.loadBinInputStream(is);
			} finally {
				is.close();
			}
		}
	}

}
