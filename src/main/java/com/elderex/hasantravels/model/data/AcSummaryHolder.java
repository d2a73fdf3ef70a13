/*
 * Wraps the account-summary record list; it starts empty so getRecords returns no null at first,
 * but setRecords stores whatever list it gets, null included, and shares it with the caller rather
 * than copying.
 */
package com.elderex.hasantravels.model.data;

import com.elderex.hasantravels.model.entity.AcSummaryRecord;

import java.util.ArrayList;

/**
 * The account-summary records, read by AcSummaryList.
 */
public class AcSummaryHolder {
    private ArrayList<AcSummaryRecord> records = new ArrayList<>();

    public ArrayList<AcSummaryRecord> getRecords() {
        return records;
    }

    public void setRecords(ArrayList<AcSummaryRecord> records) {
        this.records = records;
    }
}
