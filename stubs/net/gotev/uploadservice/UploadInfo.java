// Stand-in for gotev android-upload-service's UploadInfo (not served by Maven Central): which
// upload a status broadcast is about.
package net.gotev.uploadservice;

public class UploadInfo {
	private final String uploadId;
	private final int numberOfRetries;

	UploadInfo(String uploadId, int numberOfRetries) {
		this.uploadId = uploadId;
		this.numberOfRetries = numberOfRetries;
	}

	public String getUploadId() {
		return uploadId;
	}

	public int getNumberOfRetries() {
		return numberOfRetries;
	}

	@Override
	public String toString() {
		return "UploadInfo{uploadId='" + uploadId + "', numberOfRetries=" + numberOfRetries + '}';
	}
}
