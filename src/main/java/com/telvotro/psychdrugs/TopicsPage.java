/*
 * Start screen: lists every drug by name with a one-line summary and a fast-scroll index by first
 * letter, and opens DetailsPage for the tapped row. onCreate prepares the database, copying it on
 * first run, and loads all rows into dbHelper's list. It also publishes itself in the static
 * INSTANCE so DetailsPage can reach the same dbHelper. It initialises Util before any ad call,
 * because the banner size and the interstitial depend on values that init sets.
 */
package com.telvotro.psychdrugs;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TopicsPage extends ListActivity {
	static final String PACKAGE_NAME = "com.telvotro.psychdrugs";
    /**
     * Set on every onCreate to the newest instance; DetailsPage reads dbHelper through it.
     */
    static TopicsPage INSTANCE;
    DatabaseHelper dbHelper;
    

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        INSTANCE = this;

        setContentView(R.layout.topics);

        dbHelper = new DatabaseHelper(this);

        try {

            dbHelper.createDataBase();

        } catch (IOException ioe) {

            // Both failures are rethrown unchecked, so the activity stops rather than showing an
            // empty list.
            throw new RuntimeException(ioe);

        } catch(SQLException se) {

            throw new RuntimeException(se);
        }

        dbHelper.loadContents();

        ListAdapter adapter = new TopicsAdapter(this, dbHelper.getContents());

        setListAdapter(adapter);

        ListView listView = getListView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> av, View v, int position, long arg) {
                Intent resultsIntent = new Intent();
                resultsIntent.setClassName(PACKAGE_NAME, PACKAGE_NAME + ".DetailsPage");
                // The list position is passed as the index; it matches the dbHelper list because
                // the adapter wraps that same list.
                resultsIntent.putExtra(PACKAGE_NAME + ".Index", position);
                startActivity(resultsIntent);
            }
        });

        // Must come before the two calls below: init sets the screen size the banner reads and
        // creates the interstitial that maybeRunInterstitial uses.
        Util.INSTANCE.init(this);
        Util.INSTANCE.addFacebookAd(this, R.id.listLinearLayout);
        Util.INSTANCE.maybeRunInterstitial();

    }

    @Override
    protected void onResume() {
        super.onResume();

        Util.INSTANCE.onResume(this);
    }

    /**
     * Builds its sections once from the list order it is given; since rows arrive ordered by
     * Medication, each first character should form one contiguous run.
     */
    class TopicsAdapter extends ArrayAdapter<DatabaseHelper.PsychDrug> implements SectionIndexer {

        Activity context;
        List<DatabaseHelper.PsychDrug> items;
        private final MySection[] sections;
        private final int[] sectionsForPositions;

        TopicsAdapter(Activity context, List<DatabaseHelper.PsychDrug> items) {
            super(context, R.layout.topiccell, items);
            this.context = context;
            this.items = items;

            sectionsForPositions = new int[items.size()];
            List<MySection> sectionsList = new ArrayList<MySection>();
            String currentLetter = null;

            // A new section starts whenever the first character differs from the previous row's.
            // For example, names Alpha, Amber, Beta give sections A (start 0) and B (start 2), and
            // sectionsForPositions becomes [0, 0, 1]. The comparison is case sensitive, so "a" and
            // "A" would form separate sections.
            for (int i = 0; i < items.size(); i++) {
                if (!items.get(i).getName().substring(0,1).equals(currentLetter)) {
                    MySection section = new MySection(items.get(i).getName().substring(0,1), i);
                    sectionsList.add(section);
                    currentLetter = section.firstChar;
                }
                sectionsForPositions[i] = sectionsList.size() - 1;
            }
            sections = sectionsList.toArray(new MySection[0]);
        }


        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = context.getLayoutInflater();
            View row = inflater.inflate(R.layout.topiccell, null);

            TextView title = (TextView)row.findViewById(R.id.topic);
            title.setText(items.get(position).getName());

            TextView details = (TextView)row.findViewById(R.id.details);
            details.setText(items.get(position).getShortDetails());

            return row;
        }

        @Override
        public int getPositionForSection(int section) {
            // Expects a section index from 0 to sections.length - 1; the value is not clamped.
            return sections[section].startIndex;
        }

        @Override
        public int getSectionForPosition(int position) {
            return sectionsForPositions[position];
        }

        @Override
        public Object[] getSections() {
            return sections;
        }
    }

    /**
     * Section entry for the fast-scroll index; toString supplies the letter that the index shows.
     */
    class MySection {
        final String firstChar;
        final int startIndex;

        public MySection(String firstChar, int startIndex) {
            this.firstChar = firstChar;
            this.startIndex = startIndex;
        }

        @Override
        public String toString() {
            return firstChar;
        }
    }
}
