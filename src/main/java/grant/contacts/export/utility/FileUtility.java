/*
 * Small file helpers: a human-readable size for a path, deleting a path that exists, and a name
 * made from the current date and time.
 */
package grant.contacts.export.utility;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FileUtility {

	/**
	 * Bytes are integer-divided to whole KB first. For example, 1500 bytes gives "1KB", and
	 * 3,000,000 bytes gives 2929 KB, then 2929/1024 which is shown as "2.86MB". A missing file has
	 * length 0, so it shows "0KB".
	 */
	public static String getFileSize(String path){
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);

		File file = new File(path);
		long length = file.length();
		length = length / 1024;

		String final_result;

		if(length>=1024){
			double result = (double) length / (double) 1024;
			final_result = df.format(result)+"MB";
		}else{
			final_result = df.format(length)+"KB";
		}

		return final_result;
	}

	/**
	 * Returns true only when the file existed and was deleted; a missing path returns false.
	 */
	public static boolean deleteFile(String path){
		try{
			if(new File(path).exists()){
				return new File(path).delete();
			}
		}catch (Exception e){
			e.printStackTrace();
			return false;
		}
		return false;
	}

	public static String getRandomFileName(){

		final Calendar cal = Calendar.getInstance();
		// Month without padding, then day, year and 12-hour time to the second with an AM/PM
		// marker, using hyphens instead of colons. Two calls in the same second give the same
		// name.
		SimpleDateFormat sdf = new SimpleDateFormat("M-dd-yyyy hh-mm-ss a");
		String current_date = sdf.format(cal.getTime());

		return current_date;
	}
}
