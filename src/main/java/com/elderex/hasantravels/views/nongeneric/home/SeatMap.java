/*
 * Reads a bus seat layout string from the shared AppState, parses it into SeatDeck columns of Seat
 * objects, and draws each column as a vertical strip of SeatView widgets. Columns go either into
 * one layout, or into a lower/seater tab and an upper tab when berth seats exist. Taps on seats
 * keep a selection of at most five seats and a discounted fare total. Done runs a background SOAP
 * call for payment gateway charges, then hands the seats and charges to PassengerDetails through
 * AppState. onCreate must bind views and run parseSeatData before any layout builder, because the
 * builders read decks, maxRows and the has* flags that parsing fills. Background work only stores
 * replies in fields; onTaskFinished reads them for the same tag and updates the screen.
 */
package com.elderex.hasantravels.views.nongeneric.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elderex.hasantravels.HasanApplication;
import com.elderex.hasantravels.R;
import com.elderex.hasantravels.callbacks.SearchDialogListener;
import com.elderex.hasantravels.callbacks.StringListener;
import com.elderex.hasantravels.model.booking.FareDetails;
import com.elderex.hasantravels.data.model.Seat;
import com.elderex.hasantravels.model.seating.SeatDeck;
import com.elderex.hasantravels.task.BackgroundTask;
import com.elderex.hasantravels.util.AppState;
import com.elderex.hasantravels.util.Utils;
import com.elderex.hasantravels.views.custom.ProgressDialogHelper;
import com.elderex.hasantravels.views.custom.SeatView;
import com.elderex.hasantravels.views.custom.ToastHelper;
import com.elderex.hasantravels.views.generic.BaseActivity;
import com.elderex.hasantravels.views.generic.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Activity for displaying seat map and managing seat selection.
 */
public class SeatMap extends BaseActivity implements View.OnClickListener, StringListener, SearchDialogListener {

    /**
     * root is the anchor for every Snackbar shown on this screen.
     */
    private RelativeLayout root, headerLayout;
    private TextView tripNameText, departureText, welcomeText, balanceText, checkBalanceButton;

    /**
     * seatLayout1 holds the first deck's strips, or every strip when the bus has no berths;
     * seatLayout2 holds the upper deck's strips. updateDeckTabs shows only one of the two at a
     * time.
     */
    private LinearLayout seatLayout1, seatLayout2, lowerUpperContainer, legendLayout;
    private TextView lowerButton, upperButton, fareText, selectedSeatsText;
    private FloatingActionButton doneButton;
    private ImageView homeImage;

    /**
     * Keyed by seat number, so two seats sharing a number would occupy one entry. This map is also
     * what is sent in SEATINFO and stored in AppState for the next screen.
     */
    private HashMap<String, Seat> selectedSeats = new HashMap<>();
    /**
     * Each SeatDeck is one vertical strip (column) of the map, taken from one "|" part of the
     * layout string. The list is reversed after parsing, and index i-1 and i+1 are treated as a
     * seat's left and right neighbours.
     */
    private ArrayList<SeatDeck> decks = new ArrayList<>();
    /**
     * The has* flags record which berth types parsing found and choose between the single layout
     * and the two tabs. showLower decides which tab is visible.
     */
    private boolean hasLower, hasUpper, hasUpperDouble, hasSeater, showLower = false;
    /**
     * These type names are compared case-insensitively everywhere, against both seat types and
     * column types.
     */
    private static String seaterType = "seater", upperType = "upper", lowerType = "lower",
            upperDoubleType = "upperdouble";
    /**
     * Longest seat list among columns that hold at least one real seat; every builder stops a
     * strip after this many views.
     */
    private int maxRows = 0;
    private LoadingDialog loadingDialog;
    /**
     * Both are written on the background thread by runInBackground and read on completion by
     * onTaskFinished.
     */
    private String paymentResponse, agentBalance = "";
    private Context context;
    /**
     * Taken from intent extras. Type "1" subtracts discountValue as a flat amount from each seat
     * fare, type "2" subtracts that percentage of each fare, and any other value, including the
     * empty default, applies no discount.
     */
    private String discountType = "", discountValue = "";


    /**
     * Animates text transitions for balance display.
     */
    private void crossFade(final TextView fromView, final TextView toView) {
        // Fades fromView from fully opaque to transparent, then swaps visibility so toView
        // replaces it once the fade ends.
        Animation fadeOutAnimation = new AlphaAnimation(1f, 0f);
        fadeOutAnimation.setInterpolator(new AccelerateInterpolator());

        // 15000 ms is 15 seconds, so a freshly fetched balance stays on screen that long before
        // the welcome text returns.
        fadeOutAnimation.setDuration(15000);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                fromView.setVisibility(View.GONE);
                toView.setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });

        fromView.startAnimation(fadeOutAnimation);
    }

    /**
     * Checks whether a row position holds no seat in all columns of a specific type.
     */
    private boolean isSeatFree(int position, String type) {
        // Returns true only when no column in the matching group has a typed seat at this row. A
        // lower query checks only lower columns, a seater query only seater columns, an upper
        // query both upper and upperdouble columns, and any other type, such as "" or upperdouble,
        // checks every column.
        boolean isFree = true;
        for (SeatDeck deck : decks) {

            if (type.equalsIgnoreCase(lowerType) && !deck.getType().equalsIgnoreCase(lowerType) ||
                    type.equalsIgnoreCase(seaterType) && !deck.getType().equalsIgnoreCase(seaterType) ||

                    (type.equalsIgnoreCase(upperType) && !deck.getType().equalsIgnoreCase(
                            upperDoubleType) && !deck.getType().equalsIgnoreCase(upperType)))
                continue;

            // A row past a column's end counts as free there, and once any column marks the row
            // taken it stays false. Example: row 3 with two lower columns of sizes 2 and 5, where
            // the second has a lower seat at index 3, returns false.
            isFree = position < deck.getSeats().size() &&
                    !TextUtils.isEmpty(deck.getSeats().get(position).getSeatType()) ? false : isFree;
        }

        return isFree;
    }

    /**
     * Bind all views with IDs from XML Layout
     */
    private void bindViews() {
        // onCreate calls this after super.onCreate and before attaching listeners; every view
        // field is null until it runs.
        root = (RelativeLayout) findViewById(R.id.ssRoot);

        lowerUpperContainer = (LinearLayout) findViewById(R.id.lowerUpperContainer);
        fareText = (TextView) findViewById(R.id.tvSSFare);
        selectedSeatsText = (TextView) findViewById(R.id.tvSSSelectedSeats);
        doneButton = (FloatingActionButton) findViewById(R.id.btnSSDone);
        seatLayout1 = (LinearLayout) findViewById(R.id.llSeatLayout1);
        seatLayout2 = (LinearLayout) findViewById(R.id.llSeatLayout2);
        lowerButton = (TextView) findViewById(R.id.btnSSLower);
        upperButton = (TextView) findViewById(R.id.btnSSUpper);
        tripNameText = (TextView) findViewById(R.id.tvSSTripName);
        departureText = (TextView) findViewById(R.id.tvSSTripDepTime);

        homeImage = (ImageView) findViewById(R.id.imgHome);

        welcomeText = (TextView) findViewById(R.id.tvSBUserTitle1);
        balanceText = (TextView) findViewById(R.id.tvSBUserTitle2);
        checkBalanceButton = (TextView) findViewById(R.id.tvSBCheckBalance);
        headerLayout = (RelativeLayout) findViewById(R.id.rlSBTitleHeader);

        legendLayout = (LinearLayout) findViewById(R.id.llSSLegend);
    }

    /**
     * Parses the seat layout string and creates seat structures.
     */
    private void parseSeatData() {
        // Expected format: columns separated by "|", seats within a column by ",", and fields
        // within a seat by "~". Field 0 is the seat id, 1 the status, 2 the gender, 4 the seat
        // number and 5 the fare; field 3 is not read.
        String seatLayout = AppState.getInstance().getPassengerInfo().getSeatLayout();
        // finish() does not end onCreate, which keeps running with the still-empty decks list, so
        // buildSeatLayout then adds no strips.
        if (seatLayout == null) {
            ToastHelper.getInstance().showToast(this, "Please Try Again", Toast.LENGTH_SHORT);
            finish();
        } else {
            String[] deckParts = Utils.splitString(seatLayout, "\\|");

            // Resetting the list and flags here keeps results from any earlier parse out of this
            // one.
            decks = new ArrayList<>();
            hasSeater = hasUpperDouble = hasUpper = hasLower = false;
            for (String deckPart : deckParts) {
                if (TextUtils.isEmpty(deckPart)) continue;

                SeatDeck deck = new SeatDeck();
                ArrayList<Seat> seats = new ArrayList<>();
                String[] seatParts = Utils.splitString(deckPart, ",");
                // Ends as the type of the last real seat in the column, or "" when the column has
                // no real seat.
                String type = "";
                // aisle stays true until the first real seat of this column. It marks the blank
                // slots before that seat as aisle, and if it survives the loop it marks the whole
                // column as an empty aisle column.
                boolean aisle = true;
                // Declared outside the seat loop, so a seat with fewer than six fields keeps the
                // fare of the seat before it in the same column.
                String fare = "";

                for (String seatPart : seatParts) {
                    if (TextUtils.isEmpty(seatPart)) continue;

                    String[] seatDetails = Utils.splitString(seatPart, "~");
                    String seatId = "";
                    Seat seat = new Seat();

                    if (seatDetails.length > 0) {
                        seatId = seatDetails[0];
                    }

                    if (seatDetails.length > 1) {
                        // A seat whose id is "0" gets an empty status, whatever field 1 holds.
                        if (seatDetails[0].equalsIgnoreCase("0"))
                            seat.setStatus("");
                        else
                            seat.setStatus(seatDetails[1]);
                    }

                    if (seatDetails.length > 2) {
                        seat.setGender(seatDetails[2]);
                    }

                    // Seats with five or fewer fields get no seat number, seat type or aisle flag
                    // set here.
                    if (seatDetails.length > 4) {
                        String seatNum = seatDetails[4];

                        seat.setSeatNumber(seatNum);

                        // The seat number prefix tells the berth type; "0" marks an empty slot
                        String seatType;
                        // The first letters of the seat number choose the type: "L1" is lower,
                        // "UD3" and "D2" are upperdouble, "U5" is upper, and anything else, such
                        // as "12", is seater. The "u" test only runs after "ud" and "d" are ruled
                        // out.
                        if (!seatNum.equalsIgnoreCase("0")) {
                            if (seatNum.toLowerCase().startsWith("l")) {
                                seatType = lowerType;
                                hasLower = true;
                                type = seatType;
                            } else if (!seatNum.toLowerCase().startsWith("ud") && !seatNum.toLowerCase().startsWith("d")) {
                                if (seatNum.toLowerCase().startsWith("u")) {
                                    seatType = upperType;
                                    hasUpper = true;
                                    type = seatType;
                                } else {
                                    hasSeater = true;
                                    seatType = seaterType;
                                    type = seatType;
                                }
                            } else {
                                seatType = upperDoubleType;
                                hasUpperDouble = true;
                                type = seatType;
                            }
                            // After the first real seat, every later slot in this column, blank or
                            // not, is marked non-aisle.
                            aisle = false;
                        } else {
                            // Number "0" is a blank slot; it takes the current aisle value, which
                            // is true only if no real seat came before it in this column.
                            seatType = "";
                        }
                        seat.setSeatType(seatType);
                        seat.setAisle(aisle);
                    }

                    if (seatDetails.length > 5)
                        fare = seatDetails[5];

                    seat.setSeatId(seatId);
                    seat.setFare(fare);

                    seats.add(seat);
                }

                // A column with no real seat keeps type "" and aisle true; the deck builders treat
                // that as an empty gap strip.
                deck.setSeats(seats);
                deck.setType(type);
                deck.setAisle(aisle);

                decks.add(deck);

                // Columns with type "" do not count, so an all-blank column cannot raise maxRows.
                // Example: typed columns of 10 and 12 seats give 12.
                if ((type.equalsIgnoreCase(lowerType) || type.equalsIgnoreCase(upperType) ||
                        type.equalsIgnoreCase(upperDoubleType) || type.equalsIgnoreCase(seaterType))
                        && seats.size() > maxRows)
                    maxRows = seats.size();
            }

            // After reversal, the last column in the string becomes index 0, and left/right
            // neighbours follow this new order.
            Collections.reverse(decks);
        }
    }

    /**
     * Builds seat layout for single deck display.
     */
    private void buildSeatLayout() {
        // Used when no lower, upper or upperdouble seats exist; each column becomes one vertical
        // strip in seatLayout1.
        for (int i = 0; i < decks.size(); i++) {
            LinearLayout deckLayout = new LinearLayout(this);
            deckLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            deckLayout.setOrientation(LinearLayout.VERTICAL);

            int count = 1;
            // count starts at 1 and grows with each drawn view, so a strip never holds more than
            // maxRows views.
            for (int j = 0; j < decks.get(i).getSeats().size() && count <= maxRows; j++) {
                // A blank slot is still drawn when another column of the same type has a seat in
                // that row, which keeps rows lined up across strips. A row blank in all those
                // columns is skipped, collapsing it.
                if (!TextUtils.isEmpty(decks.get(i).getSeats().get(j).getSeatType()) ||
                        !isSeatFree(j, decks.get(i).getType())) {

                    String leftGender = "", rightGender = "", leftSeatId = "", rightSeatId = "";

                    // The neighbours are the slots at the same index in the adjacent strips; when
                    // a neighbour strip is shorter, its gender and id stay "".
                    if ((i - 1 >= 0) && (j < decks.get(i - 1).getSeats().size())) {
                        leftGender = decks.get(i - 1).getSeats().get(j).getGender();
                        leftSeatId = decks.get(i - 1).getSeats().get(j).getSeatId();
                    }

                    if ((i + 1 < decks.size()) && (j < decks.get(i + 1).getSeats().size())) {
                        rightGender = decks.get(i + 1).getSeats().get(j).getGender();
                        rightSeatId = decks.get(i + 1).getSeats().get(j).getSeatId();
                    }

                    decks.get(i).getSeats().get(j).setLeftGender(leftGender);
                    decks.get(i).getSeats().get(j).setRightGender(rightGender);
                    decks.get(i).getSeats().get(j).setLeftSeatId(leftSeatId);
                    decks.get(i).getSeats().get(j).setRightSeatId(rightSeatId);

                    // Each view is built on the Seat object from decks, so the neighbour data just
                    // set travels with it.
                    SeatView seatView = new SeatView(context, decks.get(i).getSeats().get(j),this);
                    seatView.setLeftSeatGender(leftGender);
                    seatView.setRightSeatGender(rightGender);

                    deckLayout.addView(seatView);
                    count++;
                }
            }

            seatLayout1.addView(deckLayout);
        }

    }

    /**
     * Populates first deck (lower/seater) seats with empty spaces for upper/lower alignment.
     */
    private void populateFirstDeck() {
        // skipNow tells whether the last drawn strip was an aisle, isHead whether nothing has been
        // drawn yet, and columnsSeen always equals i + 1.
        boolean skipNow = false;
        boolean isHead = true;
        int columnsSeen = 0;

        for (int i = 0; i < decks.size(); i++) {
            columnsSeen++;
            String type = decks.get(i).getType();
            // Upper columns belong to the second deck unless they are empty aisle columns
            if ((!type.equalsIgnoreCase(upperType) && !type.equalsIgnoreCase(upperDoubleType)) || decks.get(i).isAisle()) {
                // An aisle column is not drawn when nothing has been drawn yet, when it is the
                // final column, or when the strip drawn just before was also an aisle. Leading
                // aisles and runs of aisles therefore collapse to at most one blank strip between
                // seat strips.
                if (decks.get(i).isAisle() && (skipNow || isHead || columnsSeen >= decks.size())) {
                    if (!skipNow || !type.equalsIgnoreCase(lowerType))
                        continue;
                    if (seatLayout2.getChildCount() > 0)
                        seatLayout2.removeViewAt(seatLayout2.getChildCount() - 1);
                }

                LinearLayout deckLayout = new LinearLayout(this);
                deckLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                deckLayout.setOrientation(LinearLayout.VERTICAL);

                int count = 1;
                for (int j = 0; j < decks.get(i).getSeats().size() && count <= maxRows; j++) {
                    // A column's type is only that of its last real seat, so a lower or seater
                    // column can still hold upper seats, which the else branch below handles.
                    String seatType = decks.get(i).getSeats().get(j).getSeatType();
                    if (TextUtils.isEmpty(seatType) || (!seatType.equalsIgnoreCase(upperType) && !seatType.equalsIgnoreCase(upperDoubleType))) {
                        // Uses the column type for the row check, so a blank slot is kept only if
                        // a same-group column has a seat in that row.
                        if (!TextUtils.isEmpty(seatType) || !isSeatFree(j, type)) {
                            String leftGender = "", rightGender = "", leftSeatId = "", rightSeatId = "";

                            if ((i - 1 >= 0) && (j < decks.get(i - 1).getSeats().size())) {
                                leftGender = decks.get(i - 1).getSeats().get(j).getGender();
                                leftSeatId = decks.get(i - 1).getSeats().get(j).getSeatId();
                            }

                            if ((i + 1 < decks.size()) && (j < decks.get(i + 1).getSeats().size())) {
                                rightGender = decks.get(i + 1).getSeats().get(j).getGender();
                                rightSeatId = decks.get(i + 1).getSeats().get(j).getSeatId();
                            }

                            decks.get(i).getSeats().get(j).setLeftGender(leftGender);
                            decks.get(i).getSeats().get(j).setRightGender(rightGender);
                            decks.get(i).getSeats().get(j).setLeftSeatId(leftSeatId);
                            decks.get(i).getSeats().get(j).setRightSeatId(rightSeatId);

                            SeatView seatView = new SeatView(context, decks.get(i).getSeats().get(j),this);
                            seatView.setLeftSeatGender(leftGender);
                            seatView.setRightSeatGender(rightGender);

                            deckLayout.addView(seatView);
                            count++;
                        }
                    } else {
                        // An upper seat found in a first-deck strip is replaced by a blank lower
                        // placeholder with number "0" and empty fields. The strip keeps its row
                        // spacing, but that seat cannot be selected from this tab.
                        Seat seat = new Seat();
                        seat.setSeatNumber("0");
                        seat.setFare("");
                        seat.setSeatId("");
                        seat.setStatus("");
                        seat.setGender("");
                        seat.setBookedBy("");
                        seat.setSeatType(lowerType);

                        String leftGender = "", rightGender = "", leftSeatId = "", rightSeatId = "";

                        if ((i - 1 >= 0) && (j < decks.get(i - 1).getSeats().size())) {
                            leftGender = decks.get(i - 1).getSeats().get(j).getGender();
                            leftSeatId = decks.get(i - 1).getSeats().get(j).getSeatId();
                        }

                        if ((i + 1 < decks.size()) && (j < decks.get(i + 1).getSeats().size())) {
                            rightGender = decks.get(i + 1).getSeats().get(j).getGender();
                            rightSeatId = decks.get(i + 1).getSeats().get(j).getSeatId();
                        }

                        decks.get(i).getSeats().get(j).setLeftGender(leftGender);
                        decks.get(i).getSeats().get(j).setRightGender(rightGender);
                        decks.get(i).getSeats().get(j).setLeftSeatId(leftSeatId);
                        decks.get(i).getSeats().get(j).setRightSeatId(rightSeatId);

                        SeatView seatView = new SeatView(context,seat,this);
                        seatView.setLeftSeatGender(leftGender);
                        seatView.setRightSeatGender(rightGender);

                        deckLayout.addView(seatView);
                        count++;
                    }

                }
                // isHead and skipNow update only for strips actually drawn, so skipped aisles do
                // not change them.
                seatLayout1.addView(deckLayout);
                isHead = false;
                skipNow = decks.get(i).isAisle();
            }
        }
        // If the last strip drawn was an aisle, it is removed so the first deck does not end on a
        // blank strip.
        if (skipNow && seatLayout1.getChildCount() > 0)
            seatLayout1.removeViewAt(seatLayout1.getChildCount() - 1);
    }

    /**
     *  Populates second deck (upper/upperdouble) seats with empty spaces for alignment.
     */
    private void populateSecondDeck() {
        // Mirror of populateFirstDeck for upper and upperdouble columns, drawn into seatLayout2.
        boolean skipNow = false, isHead = true;
        int columnsSeen = 0;

        for (int i = 0; i < decks.size(); i++) {
            columnsSeen++;
            String type = decks.get(i).getType();
            // Lower and seater columns belong to the first deck unless they are empty aisle columns
            if ((!type.equalsIgnoreCase(lowerType) && !type.equalsIgnoreCase(seaterType)) || decks.get(i).isAisle()) {
                if (decks.get(i).isAisle() && (skipNow || isHead || columnsSeen >= decks.size())) {
                    if (!skipNow || (!type.equalsIgnoreCase(upperType) && !type.equalsIgnoreCase(upperDoubleType)))
                        continue;
                    if (seatLayout2.getChildCount() > 0)
                        seatLayout2.removeViewAt(seatLayout2.getChildCount() - 1);
                }

                LinearLayout deckLayout = new LinearLayout(this);
                deckLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                deckLayout.setOrientation(LinearLayout.VERTICAL);

                int count = 1;
                for (int j = 0; j < decks.get(i).getSeats().size() && count <= maxRows; j++) {
                    String seatType = decks.get(i).getSeats().get(j).getSeatType();
                    // Only lower seats are swapped for placeholders here; seater seats inside an
                    // upper strip are drawn as they are.
                    if (TextUtils.isEmpty(seatType) || !seatType.equalsIgnoreCase(lowerType)) {
                        // The row check always uses upperType, so a blank slot is kept when any
                        // upper or upperdouble column has a seat in that row.
                        if (!TextUtils.isEmpty(seatType) || !isSeatFree(j, upperType)) {
                            String leftGender = "", rightGender = "", leftSeatId = "", rightSeatId = "";

                            if ((i - 1 >= 0) && (j < decks.get(i - 1).getSeats().size())) {
                                leftGender = decks.get(i - 1).getSeats().get(j).getGender();
                                leftSeatId = decks.get(i - 1).getSeats().get(j).getSeatId();
                            }

                            if ((i + 1 < decks.size()) && (j < decks.get(i + 1).getSeats().size())) {
                                rightGender = decks.get(i + 1).getSeats().get(j).getGender();
                                rightSeatId = decks.get(i + 1).getSeats().get(j).getSeatId();
                            }

                            decks.get(i).getSeats().get(j).setLeftGender(leftGender);
                            decks.get(i).getSeats().get(j).setRightGender(rightGender);
                            decks.get(i).getSeats().get(j).setLeftSeatId(leftSeatId);
                            decks.get(i).getSeats().get(j).setRightSeatId(rightSeatId);

                            SeatView seatView = new SeatView(context, decks.get(i).getSeats().get(j),this);
                            seatView.setLeftSeatGender(leftGender);
                            seatView.setRightSeatGender(rightGender);

                            deckLayout.addView(seatView);
                            count++;
                        }
                    } else {
                        // A lower seat inside an upper strip becomes a blank upper placeholder,
                        // keeping the row spacing on the upper tab.
                        Seat seat = new Seat();
                        seat.setSeatNumber("0");
                        seat.setFare("");
                        seat.setSeatId("");
                        seat.setStatus("");
                        seat.setGender("");
                        seat.setBookedBy("");
                        seat.setSeatType(upperType);

                        String leftGender = "", rightGender = "", leftSeatId = "", rightSeatId = "";

                        if ((i - 1 >= 0) && (j < decks.get(i - 1).getSeats().size())) {
                            leftGender = decks.get(i - 1).getSeats().get(j).getGender();
                            leftSeatId = decks.get(i - 1).getSeats().get(j).getSeatId();
                        }

                        if ((i + 1 < decks.size()) && (j < decks.get(i + 1).getSeats().size())) {
                            rightGender = decks.get(i + 1).getSeats().get(j).getGender();
                            rightSeatId = decks.get(i + 1).getSeats().get(j).getSeatId();
                        }

                        decks.get(i).getSeats().get(j).setLeftGender(leftGender);
                        decks.get(i).getSeats().get(j).setRightGender(rightGender);
                        decks.get(i).getSeats().get(j).setLeftSeatId(leftSeatId);
                        decks.get(i).getSeats().get(j).setRightSeatId(rightSeatId);

                        SeatView seatView = new SeatView(context,seat,this);
                        seatView.setLeftSeatGender(leftGender);
                        seatView.setRightSeatGender(rightGender);

                        deckLayout.addView(seatView);
                        count++;

                    }

                }
                // Strips for this tab go to seatLayout2, which updateDeckTabs shows only when
                // showLower is false.
                seatLayout2.addView(deckLayout);
                skipNow = decks.get(i).isAisle();
                isHead = false;
            }
        }
        // Removes a trailing aisle strip, just as populateFirstDeck does for seatLayout1.
        if (skipNow && seatLayout2.getChildCount() > 0)
            seatLayout2.removeViewAt(seatLayout2.getChildCount() - 1);
    }

    /**
     * Updates the tab selection between lower and upper deck views.
     */
    private void updateDeckTabs() {
        // Text stays white on both tabs either way; the selected state marks the active tab, and
        // onClick reads it back.
        if (showLower) {
            lowerButton.setSelected(true);
            lowerButton.setTextColor(Color.WHITE);
            upperButton.setSelected(false);
            upperButton.setTextColor(Color.WHITE);
            seatLayout1.setVisibility(View.VISIBLE);
            seatLayout2.setVisibility(View.GONE);
        } else {
            lowerButton.setSelected(false);
            lowerButton.setTextColor(Color.WHITE);
            upperButton.setSelected(true);
            upperButton.setTextColor(Color.WHITE);
            seatLayout1.setVisibility(View.GONE);
            seatLayout2.setVisibility(View.VISIBLE);
        }
    }


    /**
     *  Displays loading dialog.
     */
    private void showLoading() {
        // A new dialog is made only when none is showing, so overlapping task starts do not stack
        // dialogs.
        if (loadingDialog == null || !(loadingDialog.isShowing()))
            loadingDialog = ProgressDialogHelper.createProgressDialog(this, "Loading...");
    }

    /**
     *  Hides loading dialog.
     */
    private void hideLoading() {
        // Clearing the field lets the next showLoading create a fresh dialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onAdd(SeatView seatView) {

        // A tap toggles the seat: a selected seat is removed by its seat number, and any other
        // seat is added unless the limit is reached.
        if (seatView.isSelected()) {
            selectedSeats.remove(seatView.getSeatDetails().getSeatNumber());
            seatView.setSelected(false);

        } else {

            // A sixth seat is refused with a Snackbar, and the early return leaves the seat text
            // and fare untouched.
            if (selectedSeats.size() >= 5) {
                String msg = "Cannot select more than 5 seats";
                Snackbar.make(root, msg, Snackbar.LENGTH_SHORT).show();
                return;
            }
            selectedSeats.put(seatView.getSeatDetails().getSeatNumber(), seatView.getSeatDetails());
            seatView.setSelected(true);
        }

        double totalFare = 0;

        // The total and seat text are rebuilt from the whole map on every tap. HashMap iteration
        // order sets the order of seat numbers in the text, not the order of the taps.
        Iterator it = selectedSeats.entrySet().iterator();
        String seatNumbers = "";
        while (it.hasNext()) {
            HashMap.Entry pairs = (HashMap.Entry) it.next();
            // The first entry opens the list with "(" and later entries add ","; both branches
            // price the seat the same way.
            if (seatNumbers.length() > 0) {
                seatNumbers = seatNumbers.concat(",").concat((String) pairs.getKey());

                double fare = Double.parseDouble(((Seat) pairs.getValue()).getFare());

                double discount = 0;
                // The discount is worked out per seat. Example: type "2", value "10", fare 500
                // gives a discount of 50, so the seat counts as 450; type "1", value "30", fare
                // 499.5 gives Math.round(469.5) = 470.
                if (discountType.equalsIgnoreCase("1"))
                    discount = Double.parseDouble(discountValue);
                else if (discountType.equalsIgnoreCase("2"))
                    discount = (Integer.parseInt(discountValue) * fare) / 100.0;

                // A fare of zero or less adds nothing and gets no discount.
                if (fare > 0) {
                    if (discount > 0) fare = Math.round(fare - discount);
                    totalFare = fare + totalFare;
                }

            } else {
                seatNumbers = seatNumbers.concat("(").concat((String) pairs.getKey());

                double fare = Double.parseDouble(((Seat) pairs.getValue()).getFare());

                double discount = 0;
                if (discountType.equalsIgnoreCase("1"))
                    discount = Double.parseDouble(discountValue);
                else if (discountType.equalsIgnoreCase("2"))
                    discount = (Integer.parseInt(discountValue) * fare) / 100.0;

                if (fare > 0) {
                    if (discount > 0) fare = Math.round(fare - discount);
                    totalFare = fare + totalFare;
                }
            }
        }

        // After at least one seat the text is at least "(" plus a number, so it is closed; for
        // "L1" and "L2" it ends as "(L1,L2)" in map order.
        if (seatNumbers.length() > 1) seatNumbers = seatNumbers.concat(")");

        selectedSeatsText.setText(seatNumbers);
        // The total is shown through String.valueOf(double), so 950 appears as "950.0", and an
        // empty selection shows "0.0".
        fareText.setText(getString(R.string.Rs).concat(" ").concat(String.valueOf(totalFare)));
    }

    @Override
    public void onTaskStarted(String tag) {
        // Shows the loading dialog for either task tag; onTaskFinished hides it again for both
        // tags.
        showLoading();
    }

    @Override
    public void onRemove(SeatView seatView) {
        // Tells the user the seat is taken, naming the booking agent when the seat carries a
        // bookedBy value.
        if (seatView.getSeatDetails() != null) {
            String bookedByAgent = seatView.getSeatDetails().getBookedBy();
            if (TextUtils.isEmpty(bookedByAgent))
                Snackbar.make(root, "Selected seat already booked", Snackbar.LENGTH_SHORT).show();
            else {
                String msg = "Seat booked by " + bookedByAgent;
                Snackbar.make(root, msg, Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void runInBackground(String tag) {
        // Results are only stored in fields here. onTaskFinished reads them for the same tag
        // and updates the screen.
        if (tag.equalsIgnoreCase("TASK_PAYGATE_CHARGE")) {
            // The trip, origin, destination and travel date sent here all come from the trip
            // selected in AppState.
            org.ksoap2.serialization.SoapObject request = new org.ksoap2.serialization.SoapObject("http://tempuri.org/", "WebGetPaymentGatewaychargesDetailsService");
            request.addProperty("TRIPID", AppState.getInstance().getFilter().getSelectedTrip().getTripId());
            request.addProperty("ORIGINID", AppState.getInstance().getFilter().getSelectedTrip().getOriginId());
            request.addProperty("DESTINATIONID", AppState.getInstance().getFilter().getSelectedTrip().getDestinationId());
            request.addProperty("TRAVELDATE", AppState.getInstance().getFilter().getTravelDate());

            // Each selected seat adds "id^number^fare,", so two seats give a string like
            // "12^L1^500,13^L2^500," with a trailing comma.
            String seatInfo = "";
            Iterator it = selectedSeats.entrySet().iterator();

            while (it.hasNext()) {
                HashMap.Entry pairs = (HashMap.Entry) it.next();
                seatInfo = seatInfo.concat(((Seat) pairs.getValue()).getSeatId().concat("^"));
                seatInfo = seatInfo.concat(((Seat) pairs.getValue()).getSeatNumber().concat("^"));
                seatInfo = seatInfo.concat(((Seat) pairs.getValue()).getFare().concat(","));
            }

            request.addProperty("SEATINFO", seatInfo);
            request.addProperty("TRANSTYPE", ((HasanApplication) getApplication()).getTransType());
            request.addProperty("TripType", "1");
            request.addProperty("Discountstatus", "0");

            org.ksoap2.serialization.SoapSerializationEnvelope envelope = new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
            // ksoap2's dotNet flag makes the envelope use the encoding that .NET SOAP services
            // expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            org.ksoap2.transport.HttpTransportSE transport = new org.ksoap2.transport.HttpTransportSE(getString(R.string.app_service_url));
            // Cleared before the call, so a fault reply or an exception leaves it empty instead of
            // holding an earlier reply.
            paymentResponse = "";
            try {
                transport.call(getString(R.string.soapAction) + "WebGetPaymentGatewaychargesDetailsService", envelope);
                if (envelope.bodyIn instanceof org.ksoap2.SoapFault) {
                    // a fault reply is not read
                } else {
                    // A normal reply is read as a single primitive and kept as its string form for
                    // onTaskFinished to split.
                    org.ksoap2.serialization.SoapPrimitive result = (org.ksoap2.serialization.SoapPrimitive) envelope.getResponse();
                    paymentResponse = result.toString();
                }
            } catch (Exception e) {
                // Network and parsing errors are only logged here; onTaskFinished then works with
                // the empty paymentResponse.
                Log.i("WS Error->", e.toString());
            }
        } else if (tag.equalsIgnoreCase("TASK_AGENT_BALANCE")) {
            // agentBalance holds whatever fetchAgentBalance returns. onTaskFinished parses it as a
            // backtick-separated balance response.
            agentBalance = ((HasanApplication) getApplication()).fetchAgentBalance();
        }

    }

    /**
     * Displays agent balance and welcome information based on transaction type.
     */
    public void showBalance(boolean justUpdated) {
        // Trans type "4" shows the header with a balance button, "5" shows only a welcome with the
        // profile id, and any other type hides the header.
        if (((HasanApplication) getApplication()).getTransType().equalsIgnoreCase("4")) {
            headerLayout.setVisibility(View.VISIBLE);
            checkBalanceButton.setVisibility(View.VISIBLE);
            welcomeText.setText(((HasanApplication) getApplication()).getProfileName());
            String balance = ((HasanApplication) getApplication()).getAccountBalance();

            balanceText.setText("Your balance is ".concat(balance));
            // With justUpdated true the balance is shown first and crossFade switches back to the
            // welcome text after the fade; otherwise the welcome text shows straight away.
            if (justUpdated) {
                welcomeText.setVisibility(View.GONE);
                balanceText.setVisibility(View.VISIBLE);
                crossFade(balanceText, welcomeText);
            } else {
                welcomeText.setVisibility(View.VISIBLE);
                balanceText.setVisibility(View.GONE);
            }

            // The listener is set again on each call. Unlimited accounts just re-show the stored
            // balance, while others fetch a new one in the background, but only when there is an
            // internet connection.
            checkBalanceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((HasanApplication) getApplication()).isUnlimited()) {
                        showBalance(true);
                    } else if (Utils.checkInternet(v.getContext())) {
                        new BackgroundTask(SeatMap.this, "TASK_AGENT_BALANCE").execute();
                    }
                }
            });
        } else if (((HasanApplication) getApplication()).getTransType().equalsIgnoreCase("5")) {
            headerLayout.setVisibility(View.VISIBLE);
            welcomeText.setVisibility(View.VISIBLE);
            balanceText.setVisibility(View.GONE);
            checkBalanceButton.setVisibility(View.GONE);
            welcomeText.setText("Welcome ".concat(((HasanApplication) getApplication()).getProfileId()));
        } else {
            headerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTaskFinished(String tag) {
        // Replies are split on "`": part 0 is a status and part 1 the payload, whose "|" records
        // hold "^" entries with "~" fields.
        if (tag.equalsIgnoreCase("TASK_PAYGATE_CHARGE")) {
            hideLoading();

            FareDetails fareDetails = new FareDetails();
            String[] gatewayCharges = Utils.splitString(paymentResponse, "`");
            if (Utils.isResponseOk(gatewayCharges)) {
                String[] chargeRecords = Utils.splitString(gatewayCharges[1], "\\|");

                if (chargeRecords.length > 0) {
                    String[] chargeDetails = Utils.splitString(chargeRecords[0], "\\^");
                    for (String chargeDetail : chargeDetails) {
                        if (TextUtils.isEmpty(chargeDetail)) continue;

                        String[] chargeFields = Utils.splitString(chargeDetail, "~");

                        // Each field fills only if present, so a short entry leaves the later
                        // FareDetails fields unset.
                        if (chargeFields.length > 0)
                            fareDetails.setTotalFare(chargeFields[0]);

                        if (chargeFields.length > 1)
                            fareDetails.setDiscountFare(chargeFields[1]);

                        if (chargeFields.length > 2)
                            fareDetails.setPgChargesFromDb(chargeFields[2]);

                        if (chargeFields.length > 3)
                            fareDetails.setTotalPgCharge(chargeFields[3]);

                        if (chargeFields.length > 4)
                            fareDetails.setServiceTax(chargeFields[4]);

                        if (chargeFields.length > 5)
                            fareDetails.setNetAmount(chargeFields[5]);

                        if (chargeFields.length > 6)
                            fareDetails.setChargeField6(chargeFields[6]);

                        // Only the first non-empty charge entry is used; its first seven fields at
                        // most fill the seven fare details fields.
                        break;
                    }
                }

                // The next screen reads the seats and fare details from AppState, so both must be
                // stored before PassengerDetails starts.
                AppState.getInstance().getFilter().setSelectedSeats(selectedSeats);
                AppState.getInstance().getFilter().setFareDetails(fareDetails);
                startActivity(new Intent(this, PassengerDetails.class));
            } else if (gatewayCharges.length > 1 && gatewayCharges[0] != null &&
                    gatewayCharges[0].equalsIgnoreCase("1")) {
                // With status "1", the first "|" piece of part 1 is shown as the server's message.
                String[] messageParts = Utils.splitString(gatewayCharges[1], "\\|");
                String msg = messageParts[0];
                ToastHelper.getInstance().showToast(this, msg, Toast.LENGTH_SHORT);
            } else {
                // Any other reply, including the empty one left by a failed call, gets this
                // generic message.
                ToastHelper.getInstance().showToast(this,
                        "No response or Connection failed. Please try again!", Toast.LENGTH_SHORT);
            }
        } else if (tag.equalsIgnoreCase("TASK_AGENT_BALANCE")) {
            hideLoading();

            // The balance reply uses the same layout, with the new balance as the first "|" piece
            // of part 1; it is stored on the application and then shown with the fade.
            String[] balanceArray = Utils.splitString(agentBalance, "`");
            if (Utils.isResponseOk(balanceArray) && balanceArray.length > 1) {
                String[] balanceParts = Utils.splitString(balanceArray[1], "\\|");
                String balance = balanceParts[0];
                ((HasanApplication) getApplication()).setAccountBalance(balance);
                showBalance(true);

            } else if (balanceArray.length > 1 && balanceArray[0] != null &&
                    balanceArray[0].equalsIgnoreCase("1")) {
                String[] messageParts = Utils.splitString(balanceArray[1], "\\|");
                String msg = messageParts[0];
                ToastHelper.getInstance().showToast(this, msg, Toast.LENGTH_SHORT);
            } else {
                ToastHelper.getInstance().showToast(this,
                        "No response or Connection failed. Please try again!", Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_seat_selection;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSSLower) {

            // Tapping the tab that is already active leaves showLower as it is; updateDeckTabs
            // simply reapplies the same state.
            if (!lowerButton.isSelected())
                showLower = true;

            updateDeckTabs();
        } else if (v.getId() == R.id.btnSSUpper) {

            if (!upperButton.isSelected())
                showLower = false;

            updateDeckTabs();
        } else if (v.getId() == R.id.btnSSDone) {
            // Done needs at least one selected seat before the gateway charge task starts.
            if (selectedSeats != null && selectedSeats.size() > 0)
                new BackgroundTask(this, "TASK_PAYGATE_CHARGE").execute();
            else {
                String msg = "Please select a seat to book";
                Snackbar.make(root, msg, Snackbar.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.imgHome) {
            // CLEAR_TOP brings back an existing MainActivity and clears the activities above it;
            // the inherited navigatingHome flag is set before leaving.
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            navigatingHome = true;
            startActivity(i);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept in a field because the seat builders pass it to every SeatView they create.
        context = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.seatSelectionToolbar);
        setSupportActionBar(toolbar);

        String fromPlace = AppState.getInstance().getFilter().getSelectedTrip().getFromPlaceName();
        String toPlace = AppState.getInstance().getFilter().getSelectedTrip().getToPlaceName();

        if (getSupportActionBar() != null) {
            TextView titleView = (TextView) toolbar.findViewById(R.id.baseToolBarTitle);
            // The toolbar title reads "From - To" from the selected trip's place names.
            titleView.setText(fromPlace.concat(" - ".concat(toPlace)));
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (getIntent() != null) {

            // Each discount extra replaces its default only when present and non-empty, so a
            // missing extra keeps "" and no discount.
            if (getIntent().hasExtra("discountType")) {
                if (!TextUtils.isEmpty(getIntent().getStringExtra("discountType")))
                    discountType = getIntent().getStringExtra("discountType");
            }

            if (getIntent().hasExtra("discount")) {
                if (!TextUtils.isEmpty(getIntent().getStringExtra("discount")))
                    discountValue = getIntent().getStringExtra("discount");
            }

        }

        bindViews();

        lowerButton.setOnClickListener(this);
        upperButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        homeImage.setOnClickListener(this);

        tripNameText.setText(AppState.getInstance().getFilter().getSelectedTrip().getTripName());

        // The arrival time is appended only when it is longer than two characters; otherwise only
        // the departure time is shown.
        if (AppState.getInstance().getFilter().getSelectedTrip().getArrivalTime() != null &&
                AppState.getInstance().getFilter().getSelectedTrip().getArrivalTime().length() > 2)
            departureText.setText(AppState.getInstance().getFilter().getSelectedTrip().getDepartureTime().concat(" - ").concat(AppState.getInstance()
                    .getFilter().getSelectedTrip().getArrivalTime()));
        else
            departureText.setText(AppState.getInstance().getFilter().getSelectedTrip().getDepartureTime());

        // Must run before the checks below, which read the has* flags it sets.
        parseSeatData();

        // A bus with only seater seats, or with nothing parsed, uses the single layout and hides
        // the deck tabs.
        if (!hasLower && !hasUpper && !hasUpperDouble) {
            buildSeatLayout();
            lowerUpperContainer.setVisibility(View.GONE);

        } else {
            // Seater columns go on the first deck alongside lower ones when the bus also has
            // berths.
            if (hasLower || hasSeater)
                populateFirstDeck();

            if (hasUpper || hasUpperDouble)
                populateSecondDeck();

            // The screen always opens on the lower tab when the tabs are shown.
            showLower = true;
            updateDeckTabs();

            lowerUpperContainer.setVisibility(View.VISIBLE);
        }

        legendLayout.setVisibility(View.VISIBLE);
        // Starts with the welcome text; the balance appears only after a check-balance tap.
        showBalance(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.commonmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // Up closes this screen. The method returns true for every item, so it consumes all menu
        // selections.
        if (id == android.R.id.home) {
            finish();
        }

        return true;
    }
}
