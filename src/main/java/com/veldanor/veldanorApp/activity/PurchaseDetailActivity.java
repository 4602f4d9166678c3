/*
 * Shows the detail text of one purchase, picked by index from the purchase_details string array.
 */
package com.veldanor.veldanorApp.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.veldanor.lite.R;

public class PurchaseDetailActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_detail);

        // The purchase index 0-7 that BuyActivity.onInfoClick puts in the intent
        int purchaseId = getIntent().getIntExtra("purchase_id", 0);
        // The index is used as it arrives, so the array needs an entry at every index passed in; a
        // missing extra shows entry 0.
        String[] details = getResources().getStringArray(R.array.purchase_details);
        TextView detailText = findViewById(R.id.purchase_detail_text);
        detailText.setText(details[purchaseId]);
    }
}
