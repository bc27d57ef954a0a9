/*
 * Gives the app a read-only drug database that ships as an asset. createDataBase copies the asset
 * into the app's database folder the first time. loadContents then reads every row of
 * android_data, ordered by Medication, into an in-memory list of PsychDrug objects. Each PsychDrug
 * keeps its row as one string of ten fields, each followed by "---", and splits it again when
 * needed to build the list summary or the HTML detail page. The expected order is createDataBase,
 * then loadContents, then getContents.
 */
package com.telvotro.psychdrugs;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * Used both as the helper's database name and as the asset file name that is copied from, so
	 * the two must match.
	 */
	private static final String DB_NAME = "mydb2";
	/**
	 * Folder that holds the database file, always ending in "/" so the file name can be appended
	 * directly.
	 */
	private final String DB_PATH;

    /**
     * Filled by loadContents in Medication order; each call appends again, since nothing clears
     * the list.
     */
    private final List<PsychDrug> drugs = new ArrayList<PsychDrug>();

    private final Context myContext;
    /**
     * Separate read-only connection opened by openDatabase; the helper's close() does not touch
     * it, so loadContents closes it itself.
     */
    private SQLiteDatabase myDatabase;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, 1);
		myContext = context;
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
	}

    /**
     * Empty because the schema and rows come from the copied asset file and are not built here.
     */
    @Override
	public void onCreate(SQLiteDatabase db) {
	}

    @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	/**
	 * Copies the asset only when checkDatabase cannot open an existing file. A copy failure
	 * becomes an Error with a fixed message, and the IOException cause is not kept.
	 */
	public void createDataBase() throws IOException {
 
    	boolean dbExist = checkDatabase();
 
    	if(!dbExist) {
    		// Opening through the helper first makes the databases folder and an empty file, which
    		// copyDatabase then overwrites; closing it first leaves no journal of the empty file
    		// beside the copy.
    		this.getReadableDatabase();
    		this.close();
    		try {
    			copyDatabase();
    		} catch (IOException e) {
        		throw new Error("Error copying database");
        	}
    	}
    }

    /**
     * Tries to open the file read-only. Any SQLiteException, such as a missing or unreadable file,
     * is swallowed and reported as false; a successful open is closed at once and reported as
     * true.
     */
    private boolean checkDatabase() {
 
    	SQLiteDatabase checkDB = null;
 
    	try {
    		String myPath = DB_PATH + DB_NAME;
    		checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
 
    	} catch(SQLiteException e){
    	}
 
    	if(checkDB != null){
    		checkDB.close();
    	}
 
    	return checkDB != null;
    }

    /**
     * Streams the asset into DB_PATH + DB_NAME, replacing whatever file is already there.
     */
    private void copyDatabase() throws IOException {

    	InputStream myInput = myContext.getAssets().open(DB_NAME);
 
    	File f = new File(DB_PATH);
    	// mkdir makes only the last folder level, so the parent of DB_PATH must already exist.
    	if (!f.exists()) {
    		f.mkdir();
    	}
    	
    	String outFileName = DB_PATH + DB_NAME;

    	OutputStream myOutput = new FileOutputStream(outFileName);

    	byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at the end of the stream, which ends the loop; each pass writes only the
        // bytes actually read.
        while ((length = myInput.read(buffer))>0){
    		myOutput.write(buffer, 0, length);
    	}
 
    	myOutput.flush();
    	myOutput.close();
    	myInput.close();
 
    }

    public void openDatabase() throws SQLException {
        String myPath = DB_PATH + DB_NAME;
        myDatabase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    }

    @Override
	public synchronized void close() {
    	    super.close();
	}

    public void loadContents() {
        this.openDatabase();
        // The column order here fixes the field positions PsychDrug reads: 0 Medication, 1
        // GenericName, 2 BrandName, 3 Class, 4 Indication, 5 DosageForms, 6 Adults, 7
        // AdolescentsChildren, 8 HalfLife, 9 SideEffects.
        Cursor cursor = myDatabase.rawQuery("SELECT Medication, GenericName, BrandName, Class, Indication, DosageForms, Adults, AdolescentsChildren, HalfLife, SideEffects FROM android_data Order By Medication", null);
        cursor.moveToFirst();
        // Medication is the first selected column, so this offset is 0 and the loop reads columns
        // 0 to 9 in order.
        int startIndex = cursor.getColumnIndex("Medication");
        // The do-while reads the first row before it checks for more, so the query is expected to
        // return at least one row.
        do {
            StringBuffer strBuffer = new StringBuffer();
            for (int j = 0; j < 10; j++) {
                // Every field, the last one included, is followed by "---". A null column is
                // appended by StringBuffer as the text "null". For example, fields A to J give
                // "A---B---...---J---".
                strBuffer.append(cursor.getString(j + startIndex)).append("---");
            }
            PsychDrug drug = new PsychDrug(strBuffer.toString());
            drugs.add(drug);
        } while (cursor.moveToNext());
        cursor.close();
        // Closes the connection opened above; the drug list stays in memory after this.
        myDatabase.close();
    }

    public List<PsychDrug> getContents() {
        return drugs;
    }

    public class PsychDrug {

        private final String name;
        private final String rawString;

        public PsychDrug(String rawString) {

            // The name is the text before the first "---", which is the Medication field.
            name = rawString.split("---")[0];
            this.rawString = rawString;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }

        public String getShortDetails() {

            // The limit -1 keeps empty fields, so an empty column still keeps its slot, and the
            // trailing "---" adds an eleventh, empty element that is never read. A field that
            // itself contains "---" would shift every later index.
            String [] contents = rawString.split("---", -1);
            StringBuilder topic = new StringBuilder();

            // The summary is dosage forms, class, indications and side effects, separated by
            // semicolons, for example "Tablet; Class: X; Indication(s): Y; Side Effects: Z".
            topic.append(contents[5]).append(";");
            topic.append(" Class: ").append(contents[3]).append(";");
            topic.append(" Indication(s): ").append(contents[4]).append(";");
            topic.append(" Side Effects: ").append(contents[9]);

            return topic.toString();
        }

        /**
         * With addDisclaimer true, the page gets a style header, a rule under the name and the
         * conditions-of-use block at the end. With false, these are left out and a plain line
         * break follows the name.
         */
        public String getHtml(boolean addDisclaimer) {

            String [] contents = rawString.split("---", -1);
            StringBuilder html = new StringBuilder();

            if (addDisclaimer)
                html.append("<head><style type=\"text/css\">body{font-size:125%; line-height:110%; color:#000000; font-family:sans-serif} </style> </head><br>");
            html.append("<div style=\"line-height:120%\"><center><span style=color:rgb(51,105,232)><font size=+2><b>").append(contents[0]).append("</b></font></span><br>");
            if (addDisclaimer)
                html.append("<b><font size=+2><span style=color:rgb(100,100,100)>____________________</span></font></b></center></br>");
            else  {
                html.append("<br>");
            }
            html.append("<span style=color:rgb(51,105,232)><b>Generic Name: </b></span>").append(contents[1]).append("<br><br>");
            html.append("<span style=color:rgb(51,105,232)><b>Brand Name: </b></span>").append(contents[2]).append("<br><br>");
            html.append("<span style=color:rgb(51,105,232)><b>Class: </b></span>").append(contents[3]).append("<br><br>");
            html.append("<span style=color:rgb(51,105,232)><b>Indication(s): </b></span>").append(contents[4]).append("<br><br>");
            html.append("<span style=color:rgb(51,105,232)><b>Dosage Forms: </b></span>").append(contents[5]).append("<br><br>");
            html.append("<span style=color:rgb(51,105,232)><b>Maximum Daily Dosage:</b></span><br><div style=\"margin-left:10px;\">");
            html.append("<b>Adults: </b>").append(contents[6]).append("<br>");
            html.append("<b>Children: </b>").append(contents[7]).append("</div><br>");
            html.append("<span style=color:rgb(51,105,232)><b>Half-Life: </b></span>").append(contents[8]).append("<br><br>");
            html.append("<span style=color:rgb(51,105,232)><b>Side Effects: </b></span>").append(contents[9]).append("<br><br>");
            html.append("Note: This is not a complete list of all possible side effects.  Contact your doctor or pharmacist if you experience side effects not listed here.  Always seek medical advice from your doctor about any side effects you may experience with this medication.<br><br></div>");
            if (addDisclaimer)
                html.append("<center>__________________________</center><br><br><div style=\"font-family:serif\"><font size=\"-2\">" +
                        "CONDITIONS OF USE: The information in this application is not a substitute for the judgment and expertise of health care professionals.  The intended use of this application is as an educational aid and does not cover all possible uses, directions, precautions, side effects, or interactions of any of these medications. The information in this application is not intended as medical advice for individual problems or for making an evaluation as to the risks and benefits of taking a particular medication.  The information here should not be used as a substitute for a consultation or visit with your psychiatrist, family physician or other health care provider.  You should consult with a licensed physician for answers to any questions you may have about these or other medications.  This application provides the information content on an 'as is' and 'as available' basis.  No warranty is expressed or implied that this application is a comprehensive source of information on any topic of health or otherwise.  In no event shall the creator of this application be liable in any manner for any direct, incidental, consequential, indirect or punitive damages arising out of your access, use or inability to use this application, or any errors or omissions in the information on this application.  This application reserves the right at any time and from time to time to add, change, modify, update, or discontinue, temporarily or permanently, this application (or any part thereof) with or without notice.  This application shall not be liable to you or to any third party for any addition, modification, suspension or discontinuance of this application.</font></div>");
            html.append("</body></html>");

            return html.toString();
        }
    }
}
