/*
 * Shows one drug as an HTML page in a WebView, with previous and next buttons that step through
 * the same list TopicsPage loaded, and a menu that shares the entry. The drug is chosen by the
 * index TopicsPage puts in the launching intent. The list is read through the static
 * TopicsPage.INSTANCE, so TopicsPage must have finished onCreate first. Each drug shown, the first
 * included, counts one call toward Util's interstitial schedule.
 */
package com.telvotro.psychdrugs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class DetailsPage extends Activity {

    /**
     * Index into dbHelper.getContents(); the button handlers keep it between 0 and size - 1.
     */
    private int position;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.details);

        Bundle bun=getIntent().getExtras();
        // The key matches the extra that TopicsPage's item click listener puts in; the value is
        // the tapped list position.
        position = bun.getInt(TopicsPage.PACKAGE_NAME + ".Index");

        ImageView nextButton = (ImageView) findViewById(R.id.nextButton);
        nextButton.setOnClickListener(newNextOnClickListener());

        ImageView prevButton = (ImageView) findViewById(R.id.prevButton);
        prevButton.setOnClickListener(newPreviousOnClickListener());

        ImageView moreButton = (ImageView) findViewById(R.id.moreButton);
        moreButton.setOnClickListener(newShareOnClickListener());

        LinearLayout buttonBar = (LinearLayout) findViewById(R.id.buttonBar);

        ViewGroup.LayoutParams para = buttonBar.getLayoutParams();
        // Height in pixels computed by Util.init from the screen width; Util.init runs in
        // TopicsPage.onCreate, so the value is already set here.
        para.height = Util.INSTANCE.barHeight;

        this.updateDetails();

        // Appends the banner to the end of the detail layout after the page content is loaded.
        Util.INSTANCE.addFacebookAd(this, R.id.detailLinearLayout);
    }

    private void updateDetails() {

        this.setTitle(getPageTitle());

        String text = TopicsPage.INSTANCE.dbHelper.getContents().get(position).getHtml(true);

        WebView webView= (WebView)this.findViewById(R.id.detailText);
        webView.loadDataWithBaseURL("fake://it/is/so/stupid/that/we/have/to/do/this", text, "text/html", "utf-8", "fake://it/is/so/stupid/that/we/have/to/do/this");

        // At the first entry the previous button is hidden, and at the last entry the next button
        // is hidden; with a one-entry list both are hidden.
        if (position == 0)
            findViewById(R.id.prevButton).setVisibility(View.INVISIBLE);
        else
            findViewById(R.id.prevButton).setVisibility(View.VISIBLE);

        if (position == TopicsPage.INSTANCE.dbHelper.getContents().size() - 1)
            findViewById(R.id.nextButton).setVisibility(View.INVISIBLE);
        else
            findViewById(R.id.nextButton).setVisibility(View.VISIBLE);


        Util.INSTANCE.maybeRunInterstitial();
    }

    private String getPageTitle() {
        return TopicsPage.INSTANCE.dbHelper.getContents().get(position).getName();
    }

    private View.OnClickListener newPreviousOnClickListener() {

        return new View.OnClickListener() {
            public void onClick(View v) {
                // Keeps position from going below 0, so the list lookup in updateDetails stays in
                // range.
                if(position > 0) {
                    position -= 1;
                    updateDetails();
                }
            }
        };
    }


    private View.OnClickListener newNextOnClickListener() {

        return new View.OnClickListener() {
            public void onClick(View v) {
                if (position < TopicsPage.INSTANCE.dbHelper.getContents().size() - 1) {
                    position += 1;
                    updateDetails();
                }
            }
        };
    }

    private View.OnClickListener newShareOnClickListener() {

        return new View.OnClickListener() {
            public void onClick(View v) {

                // Item 0 shares; item 1, Cancel, has no action beyond the dialog closing.
                final CharSequence[] items = {"Share Psych Drug", "Cancel"};

                AlertDialog.Builder builder = new AlertDialog.Builder(DetailsPage.this);
                builder.setTitle("More...");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        if (item == 0) {
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/html");

                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getPageTitle());
                            // Uses the page without the disclaimer and converts it with
                            // Html.fromHtml, so the shared text is styled text, not raw markup;
                            // the subject is the drug name.
                            sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(TopicsPage.INSTANCE.dbHelper.getContents().get(position).getHtml(false)));
                            startActivity(Intent.createChooser(sendIntent, "Share Psych Drug..."));
                     }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
             }
            };
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
