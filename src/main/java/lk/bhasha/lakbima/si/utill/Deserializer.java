/*
 * Writes the dashboard header list with Java serialization to a file named headers in the app's
 * private files directory, overwriting any earlier copy.
 */
package lk.bhasha.lakbima.si.utill;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import lk.bhasha.lakbima.si.model.Header;

public class Deserializer {
	private static final String HEADERS_FILE = "headers";

	/**
	 * Every element must be Serializable, or writeObject throws NotSerializableException. Any
	 * IOException goes to the caller.
	 */
	public static void saveHeadrToFile(Context context, ArrayList<Header> headers) throws IOException {
		ObjectOutputStream out = new ObjectOutputStream(
				new FileOutputStream(new File(context.getFilesDir(), HEADERS_FILE)));
		out.writeObject(headers);
		out.flush();
		out.close();
	}
}
