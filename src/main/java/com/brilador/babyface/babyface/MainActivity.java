/*
 * Lets the user pick a father photo and then a mother photo from the gallery, each shown on its
 * own image button, and then shows a bundled baby picture chosen at random when the boy or girl
 * label is tapped. The field selectImage links these steps. The father button sets it to 1, and
 * the mother button refuses until it is nonzero, then sets it to 2. The gallery result uses it to
 * choose which button gets the bitmap, and the gender labels act only at 2. onCreate also starts a
 * background thread that may load a banner ad.
 */
package com.brilador.babyface.babyface;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.Random;

public class MainActivity extends AppCompatActivity {

    /**
     * Request code passed to startActivityForResult and checked again in onActivityResult to
     * recognise the gallery pick.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    /**
     * Step reached: 0 nothing tapped, 1 father button tapped, 2 mother button tapped. It is set
     * when the button is tapped, before the gallery returns, so a cancelled pick still advances
     * it.
     */
    private int selectImage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.addLocalBtnlistener();
        this.addLocalBtnBoyGirl();
        this.addAd();
    }

    // 添加本地按钮的事件
    private void addLocalBtnlistener(){
        // 定义按钮
        ImageButton imageBtnBaba = findViewById(R.id.btnBaba);
        ImageButton imageBtnMama = findViewById(R.id.btnMama);
        imageBtnBaba.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                selectImage = 1;
                getImageFromAlbum();
            }
        });
        imageBtnMama.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // The mother pick is refused until the father button has been tapped at least
                // once.
                if (selectImage == 0) {
                    Toast.makeText(MainActivity.this, "请先选择爸爸的照片", Toast.LENGTH_SHORT).show();
                } else {
                    selectImage = 2;
                    getImageFromAlbum();
                }
            }
        });
    }

    // 性别按钮点击
    private void addLocalBtnBoyGirl() {
        TextView boy = findViewById(R.id.boys);
        TextView girl = findViewById(R.id.girls);
        ImageButton btnBaby = findViewById(R.id.btnBaby);
        boy.setClickable(true);
        girl.setClickable(true);
        boy.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Acts only after the mother button was tapped. nextInt(5) yields 0 to 4, and 1, 2
                // and 3 each map to one picture, while 0 and 4 both fall to the last branch and
                // show baby04.
                if (selectImage == 2) {
                    Random random = new Random();
                    int randNum = random.nextInt(5);
                    if (randNum == 1) {
                        btnBaby.setImageResource(R.drawable.baby01);
                    } else if (randNum == 2) {
                        btnBaby.setImageResource(R.drawable.baby02);
                    } else if (randNum == 3) {
                        btnBaby.setImageResource(R.drawable.baby03);
                    } else {
                        btnBaby.setImageResource(R.drawable.baby04);
                    }
                } else {
                    Toast.makeText(MainActivity.this, "请先选择照片", Toast.LENGTH_SHORT).show();
                }
            }
        });
        girl.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Same draw as the boy label but with the girl pictures, so a draw of 0 or 4 shows
                // nvbaby04.
                if (selectImage == 2) {
                    Random random = new Random();
                    int randNum = random.nextInt(5);
                    if (randNum == 1) {
                        btnBaby.setImageResource(R.drawable.nvbaby01);
                    } else if (randNum == 2) {
                        btnBaby.setImageResource(R.drawable.nvbaby02);
                    } else if (randNum == 3) {
                        btnBaby.setImageResource(R.drawable.nvbaby03);
                    } else {
                        btnBaby.setImageResource(R.drawable.nvbaby04);
                    }
                } else {
                    Toast.makeText(MainActivity.this, "请先选择照片", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // 显示广告内容
    protected void addAd() {
        // Initialises the ads SDK before the AdView is handed to the thread that may load it.
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        AdView mAdView = findViewById(R.id.adView);
        // The server check runs off the UI thread. The thread object is constructed here on the
        // main thread, so its Handler delivers back to the main thread.
        new ThreadActivity(mAdView).start();
    }

    // 添加选择图片事件
    protected void getImageFromAlbum() {
        // Opens the gallery picker over external image content, and the chosen item arrives in
        // onActivityResult.
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, RESULT_LOAD_IMAGE);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Ignores other request codes, cancelled picks and results without data.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            // Resolves the returned content URI to a file path through the DATA column so
            // BitmapFactory can decode the image from disk.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            // Only the first row of the query is read.
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();
            // selectImage, set when the button was tapped, decides whether the father or the
            // mother button shows the decoded picture.
            if (selectImage == 1) {
                ImageButton btnImage = findViewById(R.id.btnBaba);
                Bitmap bm = BitmapFactory.decodeFile(picturePath);
                btnImage.setImageBitmap(bm);
            } else if (selectImage == 2) {
                ImageButton btnImage = findViewById(R.id.btnMama);
                Bitmap bm = BitmapFactory.decodeFile(picturePath);
                btnImage.setImageBitmap(bm);
            }
        }
    }
}
