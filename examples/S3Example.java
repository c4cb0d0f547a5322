import acquire.S3RenreNix;

/**
 * Example of the S3 helper: put an image and a document, read their metadata, get the image, move
 * it to another key and delete it. See README, "S3RenreNix".
 */
public class S3Example {

	public static void main(String[] args) throws Exception {
		S3RenreNix s3 = S3RenreNix.getDefaultInstance();
		byte[] bytes = "example image bytes".getBytes();

		String url = s3.putImage("example/a.jpg", bytes);
		System.out.println("putImage: " + url + " " + s3.getMetadata(url).getContentType());
		String doc = s3.putDoc("example/a.txt", "text/plain", "example document".getBytes());
		System.out.println("putDoc:   " + doc + " " + s3.getMetadata(doc).getContentType()
				+ " " + s3.getMetadata(doc).getContentLength() + " bytes");
		System.out.println("getImage: " + s3.getImage(url).length + " bytes");
		String moved = s3.mvImage(url, "example/b.png");
		System.out.println("mvImage:  " + moved + " " + s3.getMetadata(moved).getContentType());
		s3.delete(moved);
		s3.delete(doc);
		System.out.println("delete:   " + moved + " and " + doc);
	}
}
