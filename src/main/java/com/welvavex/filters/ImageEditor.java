/*
 * Shows a bitmap read from the app-private file "imagePassed" and lets the user restyle it with
 * buttons, each of which passes originalBm and imgView to a method in Filters. Nearly every button
 * starts from the unedited originalBm, so effects replace one another instead of stacking. The
 * "instant" and three "grain" buttons are the exception: they run two Filters calls in a row,
 * feeding the second with whatever bitmap imgView holds after the first. A banner ad and an
 * interstitial are loaded in onCreate, and the share menu item shows progDialog before calling
 * shareImage, which dismisses it, saves the displayed bitmap to MediaStore and opens a share
 * chooser.
 */
package com.welvavex.filters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class ImageEditor extends AppCompatActivity {

    ImageView imgView;
    /**
     * Looked up in onCreate but not read anywhere else in this class.
     */
    RelativeLayout cropView;
    /**
     * Unedited source for the effect buttons and the "original" button; stays null if reading
     * "imagePassed" fails in onCreate.
     */
    Bitmap originalBm;
    private InterstitialAd interstitial;
    /**
     * Created only by the share menu item; shareImage dismisses it, so that menu path must set it
     * before shareImage runs.
     */
    ProgressDialog progDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_editor);
        // Orientation is locked to portrait.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Image Editor");


        imgView = (ImageView) findViewById(R.id.imgView);
        cropView = (RelativeLayout) findViewById(R.id.cropView);


        // The banner and the interstitial each get their own AdRequest; both mark the same two
        // devices as test devices.
        AdView mAdView = (AdView) findViewById(R.id.admobBanner);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("BDE0585EB34698D79BB2AC95D0BC141A")
                .addTestDevice("5916FFFD99FE5F4C6555A586171C0BB3")
                .build();
        mAdView.loadAd(adRequest);

        AdRequest adRequestInter = new AdRequest.Builder()
                .addTestDevice("BDE0585EB34698D79BB2AC95D0BC141A")
                .addTestDevice("5916FFFD99FE5F4C6555A586171C0BB3")
                .build();

        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getResources().getString(R.string.ADMOB_INTERS_UNIT_ID));
        interstitial.loadAd(adRequestInter);

        // Show the interstitial as soon as it has loaded
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                interstitial.show();
            }
        });

        try {
            // openFileInput reads from this app's private storage; a missing file throws
            // FileNotFoundException, an IOException, which is caught below and leaves originalBm
            // null.
            FileInputStream in = openFileInput("imagePassed");
            // decodeStream returns null for data it cannot decode, so originalBm can be null even
            // when the file opens.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();

            imgView.setImageBitmap(bitmap);
            originalBm = bitmap;
        } catch (IOException e) {
            e.printStackTrace();
        }

        Button ob = (Button) findViewById(R.id.originalButt);
        ob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the unedited bitmap, undoing any effect that is shown.
                imgView.setImageBitmap(originalBm);

            }
        });

        Button ib = (Button) findViewById(R.id.instantButt);
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Colour arguments are fractions of 255, for example 111/255.0 ≈ 0.435, 78/255.0 ≈
                // 0.306 and 55/255.0 ≈ 0.216.
                Filters.sepiaEffect(imgView,originalBm,300,111/255.0,78/255.0,55/255.0);

                // Reads back what imgView shows after sepiaEffect, so brightnessEffect works on
                // the tinted result only if sepiaEffect put its output there; the cast fails if
                // that drawable is not a BitmapDrawable.
                Bitmap tonalBm = ((BitmapDrawable)imgView.getDrawable()).getBitmap();
                Filters.brightnessEffect(imgView, tonalBm , 30);
            }
        });

        Button invB = (Button) findViewById(R.id.invertButt);
        invB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Filters.invertEffect(imgView, originalBm);
            }
        });

        Button tb = (Button) findViewById(R.id.tonalButt);
        tb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The same fraction, 100/255.0 ≈ 0.392, is passed for all three colour channels.
                Filters.grayscaleEffect(imgView,originalBm,100/255.0,100/255.0,100/255.0);

            }
        });

        Button nb = (Button) findViewById(R.id.noirButt);
        nb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Filters.contrastEffect(imgView, originalBm, 51.0);
            }
        });

        Button rb = (Button) findViewById(R.id.redButt);
        rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each colour-filter button passes a red, green and blue fraction; for red this is
                // 1.0, 0.0, 0.0.
                Filters.colorFilterEffect(imgView, originalBm, 255 / 255.0, 0 / 255.0, 0/ 255.0);
            }
        });

        Button gb = (Button) findViewById(R.id.greenButt);
        gb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Filters.colorFilterEffect(imgView, originalBm, 0 / 255.0, 255 / 255.0, 78 / 255.0);
            }
        });

        Button bb = (Button) findViewById(R.id.blueButt);
        bb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Filters.colorFilterEffect(imgView, originalBm, 0 / 255.0, 90 / 255.0, 250 / 255.0);
            }
        });
        Button pb = (Button) findViewById(R.id.purpleButt);
        pb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Filters.colorFilterEffect(imgView, originalBm, 255 / 255.0, 0 / 255.0, 240 / 255.0);
            }
        });

        Button vb = (Button) findViewById(R.id.vintageButt);
        vb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two vintage buttons pass the same first number, 150, and differ only in the
                // green fraction: 76/255.0 ≈ 0.298 here and 178/255.0 ≈ 0.698 in vintageButt2.
                Filters.sepiaEffect(imgView, originalBm, 150, 178 / 255.0, 76 / 255.0, 2 / 255.0);

            }
        });
        Button vb2 = (Button) findViewById(R.id.vintageButt2);
        vb2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Filters.sepiaEffect(imgView, originalBm, 150, 164 / 255.0, 178 / 255.0, 2 / 255.0);

            }
        });
        Button lbB = (Button) findViewById(R.id.lightBlueButt);
        lbB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three "light" buttons all pass 180 and vary only the colour fractions.
                Filters.sepiaEffect(imgView, originalBm, 180, 92 / 255.0, 199 / 255.0, 255 / 255.0);
            }
        });
        Button lgB = (Button) findViewById(R.id.lightGreenButt);
        lgB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Filters.sepiaEffect(imgView, originalBm, 180, 92 / 255.0, 255 / 255.0, 120 / 255.0);
            }
        });
        Button lrB = (Button) findViewById(R.id.lightRedButt);
        lrB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Filters.sepiaEffect(imgView, originalBm, 180, 255 / 255.0, 108 / 255.0, 108 / 255.0);
            }
        });
        Button pB = (Button) findViewById(R.id.posterButt);
        pB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Filters.posterizeEffect(imgView, originalBm, 128);
            }
        });
        Button hB = (Button) findViewById(R.id.highlightButt);
        hB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highlight and darken go through the same method: a positive amount, 120, for
                // highlight and a negative one, -100, for darken.
                Filters.brightnessEffect(imgView, originalBm, 120);

            }
        });
        Button darkenB = (Button) findViewById(R.id.darkenButt);
        darkenB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Filters.brightnessEffect(imgView, originalBm, -100);
            }
        });

        Button brB = (Button) findViewById(R.id.boostRedButt);
        brB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three boost buttons pass a selector of 1, 2 or 3 with the same strength,
                // 170/255.0f ≈ 0.667; what each selector means is decided inside Filters.
                Filters.boostColorEffect(imgView, originalBm, 1, 170 / 255.0f);
            }
        });
        Button bgB = (Button) findViewById(R.id.boostGreenButt);
        bgB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Filters.boostColorEffect(imgView, originalBm, 2, 170 / 255.0f);
            }
        });
        Button bbB = (Button) findViewById(R.id.boostBlueButt);
        bbB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Filters.boostColorEffect(imgView, originalBm, 3, 170 / 255.0f);
            }
        });
        Button fvB = (Button) findViewById(R.id.flipVertButt);
        fvB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selector 1 here and 2 in the next button pick the flip direction inside Filters.
                Filters.flipEffect(imgView, originalBm, 1);
            }
        });
        Button fhB = (Button) findViewById(R.id.flipHorzButt);
        fhB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Filters.flipEffect(imgView, originalBm, 2);
            }
        });
        Button grainB = (Button) findViewById(R.id.grainButt);
        grainB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Filters.grainEffect(imgView, originalBm);
            }
        });
        Button dirtyB = (Button) findViewById(R.id.dirtyButt);
        dirtyB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Filters.dirtyEffect(imgView, originalBm);
            }
        });

        Button sb = (Button) findViewById(R.id.snowyButt);
        sb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Filters.snowEffect(imgView, originalBm);
            }
        });

        Button refB = (Button) findViewById(R.id.reflectButt);
        refB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Filters.reflectionEffect(imgView, originalBm);
            }
        });
        Button grainBlueB = (Button) findViewById(R.id.grainBlueButt);
        grainBlueB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First step of a two-step grain effect: a tint with first argument 100 and colour
                // fractions about 0.008, 0.431 and 0.698.
                Filters.sepiaEffect(imgView,originalBm,100,2/255.0,110/255.0,178/255.0);

                // As with the instant button, dirtyEffect gets the tinted bitmap only because it
                // is read back from imgView after sepiaEffect returns.
                Bitmap tempBitmap = ((BitmapDrawable)imgView.getDrawable()).getBitmap();
                Filters.dirtyEffect(imgView, tempBitmap);

            }
        });
        Button grainYB = (Button) findViewById(R.id.grainYellowButt);
        grainYB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same two-step pattern as the blue grain button, with colour fractions about
                // 0.976, 0.933 and 0.259.
                Filters.sepiaEffect(imgView,originalBm,100,249/255.0,238/255.0,66/255.0);

                Bitmap tempBitmap = ((BitmapDrawable)imgView.getDrawable()).getBitmap();
                Filters.dirtyEffect(imgView, tempBitmap);

            }
        });
        Button grainPB = (Button) findViewById(R.id.grainPurpleButt);
        grainPB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same two-step pattern again, with colour fractions about 0.816, 0.259 and 0.976.
                Filters.sepiaEffect(imgView,originalBm,100,208/255.0,66/255.0,249/255.0);

                Bitmap tempBitmap = ((BitmapDrawable)imgView.getDrawable()).getBitmap();
                Filters.dirtyEffect(imgView, tempBitmap);
            }
        });

}

    /**
     * Works on the current image in imgView, so whatever effect is shown is the one shared.
     */
    public void shareImage(){
        // Assumes the share menu item has already created and shown progDialog; called any other
        // way, progDialog may still be null.
        progDialog.dismiss();

        ImageView img = (ImageView)findViewById(R.id.imgView);
        // The cast needs imgView's drawable to be a BitmapDrawable, which setImageBitmap in
        // onCreate provides.
        Bitmap bitmap = ((BitmapDrawable) img.getDrawable()).getBitmap();

        Uri uri = getImageUri(this, bitmap);
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        // The MIME type is set to image/jpeg and the image goes in as EXTRA_STREAM, so the chooser
        // lists apps that accept JPEG images.
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(shareIntent, "Share Picture on..."));
    }

    /**
     * Saves inImage to the device's shared image collection under the title "image" with no
     * description and returns the content URI that insertImage gives as a string.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG quality setting.
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "image", null);
        return Uri.parse(path);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_image_editor,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Starts as true so the two handled cases return true; any other item takes the superclass
        // result.
        boolean isItHandled = true;

        switch (menuItem.getItemId()) {

            case android.R.id.home:
                // The up button in the action bar, enabled in onCreate, closes this screen and
                // returns to the previous activity.
                finish();
                break;
            case R.id.shareButt:
                // The dialog is shown before shareImage is called because shareImage dismisses it
                // first thing; both run on the UI thread.
                progDialog = new ProgressDialog(ImageEditor.this);
                progDialog.setTitle(R.string.app_name);
                progDialog.setMessage("Preparing image for sharing...");
                progDialog.setIndeterminate(false);
                progDialog.setIcon(R.drawable.logo);
                progDialog.show();
                shareImage();

                break;
            default:
                isItHandled = super.onOptionsItemSelected(menuItem);
        }

        return isItHandled;
    }


}
