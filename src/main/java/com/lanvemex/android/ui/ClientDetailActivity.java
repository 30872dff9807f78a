/*
 * Shows one client's record and lets the user change it: the client's status, their SMS credit,
 * their validity date and their password. The client id and name come from intent extras. The
 * record is loaded from UserService into `dto`, and each server change is saved back with
 * addClient. Three panels share the screen: a summary panel, a details panel and a balance-editing
 * panel. The more/less buttons, the balance buttons and the back key move between them. The
 * promotional and transactional buttons set `route`, and performTransfer reads it later, so a
 * transfer always follows one of those buttons.
 */
package com.lanvemex.android.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.lanvemex.android.R;
import com.lanvemex.android.commonUtility.CommonClass;
import com.lanvemex.android.dtos.ClientListDto;
import com.lanvemex.android.networkcommunication.ApisClass;
import com.lanvemex.android.userService.UserService;
import com.lanvemex.android.util.AnalyticsLogsHelper;
import com.lanvemex.android.util.NumberToWord;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientDetailActivity extends AppCompatActivity {

    /**
     * Label views are bound in init only to apply the font. The value views are filled by
     * setDetails and the balance handlers.
     */
    TextView actionBarSubtitle, actionBarTitle, switchLabel, moreButton, lessButton, nameLabel,
            name, emailLabel, email, mobileNo, industryLabel, companyLabel, company, countryLabel,
            country, addressLabel, address, balanceLabel, currentBalance, finalAddButton, finalReduceButton, finalAmount, tvNoinWords;
    /**
     * firstLayout is the summary panel, secondLayout the details panel and balanceLayout the
     * credit-transfer panel. At most one of the three is made visible by the handlers and
     * onBackPressed.
     */
    RelativeLayout firstLayout, secondLayout, balanceLayout;
    SwitchCompat enableSwitch;
    Button promoButton, transButton;
    private Button loginas, btnUpdatePassword, btnUpdateValidity;
    Context context;
    EditText noOfSMS, pricePerSMS, description;
    /**
     * The client record, replaced on every setDetails call. The status switch and performTransfer
     * change it in place and persist it through UserService.addClient.
     */
    ClientListDto dto;
    /**
     * route is "1" after the promotional button and "4" after the transactional button.
     * performTransfer sends it to the server and uses it to pick which balance in dto takes the
     * returned value.
     */
    String route, clientID, clientName, clientUserName, clientCurrentValidity;
    Typeface calibri;
    public static final String DATEPICKER_TAG = "datepicker";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_client_detail);
        context = this;
        clientName = getIntent().getStringExtra("clientName");
        clientID = getIntent().getStringExtra("clientId");
        clientUserName = getIntent().getStringExtra("clientUsername");
        clientCurrentValidity = getIntent().getStringExtra("clientValidity");

        init();
        setDetails();

        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogsHelper.getInstance().simpleLog("Back pressed");
                onBackPressed();
            }
        });

        // Slides the summary panel away and the details panel in. lessButton and onBackPressed
        // undo this.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation slideUp = AnimationUtils.loadAnimation(context, R.anim.slide_up);
                Animation slideBackUp = AnimationUtils.loadAnimation(context, R.anim.slide_back_up);
                firstLayout.startAnimation(slideBackUp);
                firstLayout.setVisibility(View.GONE);
                secondLayout.startAnimation(slideUp);
                secondLayout.setVisibility(View.VISIBLE);
                AnalyticsLogsHelper.getInstance().simpleLog("Client more button");
            }
        });

        lessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation slideDown = AnimationUtils.loadAnimation(context, R.anim.slide_down);
                Animation slideBackDown = AnimationUtils.loadAnimation(context, R.anim.slide_back_down);
                firstLayout.startAnimation(slideDown);
                firstLayout.setVisibility(View.VISIBLE);
                secondLayout.startAnimation(slideBackDown);
                secondLayout.setVisibility(View.GONE);
                AnalyticsLogsHelper.getInstance().simpleLog("Client less button");
            }
        });

        // Opens the balance panel for the transactional balance. It shows that balance, gives the
        // panel transactional colours and sets route to "4" for the next transfer.
        transButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation hideLayout = AnimationUtils.loadAnimation(context, R.anim.fade_out);
                Animation showLayout = AnimationUtils.loadAnimation(context, R.anim.fade_in);
                currentBalance.setText(dto.getTransBalance());
                firstLayout.startAnimation(hideLayout);
                firstLayout.setVisibility(View.GONE);
                balanceLayout.startAnimation(showLayout);
                balanceLayout.setVisibility(View.VISIBLE);
                // Disables every descendant of the summary panel and enables those of the balance
                // panel. onBackPressed reverses both calls when it leaves the balance panel.
                disableEnableControls(false, firstLayout);
                disableEnableControls(true, balanceLayout);
                route = "4";
                // Raises the balance panel above its siblings in the parent's drawing order.
                // onBackPressed raises firstLayout again.
                balanceLayout.bringToFront();
                balanceLabel.setText("Transactional");
                balanceLabel.setTextColor(getResources().getColor(R.color.sms_trans_color));
                currentBalance.setTextColor(getResources().getColor(R.color.sms_trans_color));
                finalAddButton.setBackgroundResource(R.drawable.trans_add_selector);
            }
        });

        loginas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Same steps as the transactional button, but with the promotional balance and colours,
        // and route "1".
        promoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation hideLayout = AnimationUtils.loadAnimation(context, R.anim.fade_out);
                Animation showLayout = AnimationUtils.loadAnimation(context, R.anim.fade_in);
                currentBalance.setText(dto.getPromoBalance());
                firstLayout.startAnimation(hideLayout);
                firstLayout.setVisibility(View.GONE);
                balanceLayout.startAnimation(showLayout);
                balanceLayout.setVisibility(View.VISIBLE);
                disableEnableControls(false, firstLayout);
                disableEnableControls(true, balanceLayout);
                balanceLayout.bringToFront();
                route = "1";
                balanceLabel.setText("Promotional");
                balanceLabel.setTextColor(getResources().getColor(R.color.sms_promo_color));
                currentBalance.setTextColor(getResources().getColor(R.color.sms_promo_color));
                finalAddButton.setBackgroundResource(R.drawable.promo_add_selector);
            }
        });

        // By the time the click arrives the switch has already toggled. An unchecked switch
        // therefore means the user turned the client off, and "2" is sent. A checked switch sends
        // "1".
        enableSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogsHelper.getInstance().simpleLog("Client status switch");

                if (!enableSwitch.isChecked()) {
                    new AsyncTask<Void, Void, Void>() {
                        String response = null, message = null;
                        // switchBack marks that the server refused or could not be reached, so
                        // onPostExecute must put the switch back.
                        Boolean switchBack = false;

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            CommonClass.show_PDialog(context, "Switching..");
                        }

                        @Override
                        protected Void doInBackground(Void... voids) {
                            response = ApisClass.getInstance(context).manageClient(clientID, "2");
                            if (response != null) {
                                try {
                                    JSONObject responseObj = new JSONObject(response);
                                    // On "success" the server's msg is shown. On any other msgType
                                    // the msgType text itself is shown and the switch is reverted.
                                    // A JSONException leaves message null, which onPostExecute
                                    // treats as a failed connection.
                                    if (responseObj.getString("msgType").equals("success")) {
                                        message = responseObj.getString("msg");
                                    } else {
                                        switchBack = true;
                                        message = responseObj.getString("msgType");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                switchBack = true;
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            // A null message covers both a null response and a parse failure. Both
                            // show the connection toast and force the revert.
                            if (message != null) {
                                CommonClass.showSuperToast(context, message);
                            } else {
                                switchBack = true;
                                CommonClass.showSuperToast(context, "Internet connection required");
                            }
                            if (switchBack) {
                                // Restores the state from before the click. setChecked does not
                                // fire the OnClickListener, so no second request starts.
                                enableSwitch.setChecked(true);
                                switchLabel.setText("Enabled");
                            } else {
                                switchLabel.setText("Disabled");
                                // Status "2" is persisted locally, and the balance buttons are
                                // disabled to match how setDetails treats any status other than
                                // "1".
                                dto.setStatus("2");
                                promoButton.setEnabled(false);
                                transButton.setEnabled(false);
                                UserService.getUserServiceInstance(context).addClient(dto);
                            }
                            CommonClass.dismiss();
                        }
                    }.execute();
                } else {
                    // Mirror of the disable branch: it sends "1", and on failure it returns the
                    // switch to unchecked.
                    new AsyncTask<Void, Void, Void>() {
                        String response = null, message = null;
                        Boolean switchBack = false;

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            CommonClass.show_PDialog(context, "Switching..");
                        }

                        @Override
                        protected Void doInBackground(Void... voids) {
                            response = ApisClass.getInstance(context).manageClient(clientID, "1");
                            if (response != null) {
                                try {
                                    JSONObject responseObj = new JSONObject(response);
                                    if (responseObj.getString("msgType").equals("success")) {
                                        message = responseObj.getString("msg");
                                    } else {
                                        switchBack = true;
                                        message = responseObj.getString("msgType");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                switchBack = true;
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            if (message != null) {
                                CommonClass.showSuperToast(context, message);
                            } else {
                                switchBack = true;
                                CommonClass.showSuperToast(context, "Internet connection required");
                            }
                            if (switchBack) {
                                enableSwitch.setChecked(false);
                                switchLabel.setText("Disabled");
                            } else {
                                // Status "1" is persisted and the balance buttons are enabled
                                // again, the same state setDetails gives an enabled client.
                                dto.setStatus("1");
                                switchLabel.setText("Enabled");
                                promoButton.setEnabled(true);
                                transButton.setEnabled(true);
                                UserService.getUserServiceInstance(context).addClient(dto);
                            }
                            CommonClass.dismiss();
                        }
                    }.execute();
                }
            }
        });

        // Each edit to the SMS count refreshes the number-in-words label and then the amount.
        noOfSMS.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Empty text clears the words label. Any other text is parsed as an int and
                // converted by NumberToWord.
                if (charSequence.length() > 0)
                    tvNoinWords.setText(NumberToWord.convertNumberToWords(Integer.parseInt(charSequence.toString())));
                else tvNoinWords.setText("");
            }

            @Override
            public void afterTextChanged(Editable editable) {
                calculateTax();
            }
        });

        pricePerSMS.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Collapses a typed ".." into one ".", so "0..5" becomes "0.5". The setText call
                // fires this watcher again on the corrected text before the outer calculateTax
                // call runs.
                if (editable.toString().contains("..")) {
                    String data = editable.toString().replace("..", ".");
                    pricePerSMS.setText(data);
                }
                calculateTax();
            }
        });

        // Type "1" is passed to the server for the add button and "2" for the reduce button. Both
        // transfers use the route the current balance panel set.
        finalAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performTransfer("1");
            }
        });
        finalReduceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performTransfer("2");
            }
        });


        // When the caller passed a non-empty validity, the button shows it as its label. Otherwise
        // the label from the layout stays.
        if (clientCurrentValidity != null && !clientCurrentValidity.isEmpty()) {
            btnUpdateValidity.setText(clientCurrentValidity);
        }

        btnUpdateValidity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds a new dialog on every tap, so the date shown resets to the six-month
                // default each time it opens.
                View updateValidityView = View.inflate(context, R.layout.update_validity_dialog, null);
                final AlertDialog alertDialog = new AlertDialog.Builder(context).create();

                Calendar currentCalendar = Calendar.getInstance();

                // This calendar is set to a fixed GMT offset. It supplies the six-month default
                // and the first year of the picker's range.
                currentCalendar.setTimeZone(TimeZone.getTimeZone("GMT+0530"));

                alertDialog.setView(updateValidityView);

                final TextView tvNewValidity = updateValidityView.findViewById(R.id.new_validity);
                TextView currentValidity = updateValidityView.findViewById(R.id.current_validity);
                ImageView addMonth = updateValidityView.findViewById(R.id.add_month);
                final ImageView reduceMonth = updateValidityView.findViewById(R.id.reduce_month);

                // The default is six months from today (Calendar months are zero-based).
                Calendar sixMonths = (Calendar) currentCalendar.clone();
                sixMonths.add(Calendar.MONTH, 6);
                // Dates are written month/day/year without zero padding. A zero-based month index
                // of 2 displays as 3, and day 5 displays as 5.
                tvNewValidity.setText((sixMonths.get(Calendar.MONTH) + 1) + "/" +
                        sixMonths.get(Calendar.DAY_OF_MONTH) + "/" + sixMonths.get(Calendar.YEAR));

                // The picker opens on the six-month default date. Its callback only replaces the
                // text when the chosen day is valid.
                final DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear,
                                          int dayOfMonth) {

                        // today is cut to midnight, so date is the start of the current day.
                        Calendar today = Calendar.getInstance();
                        today.set(Calendar.HOUR_OF_DAY, 0);
                        today.set(Calendar.MINUTE, 0);
                        today.set(Calendar.SECOND, 0);
                        today.set(Calendar.MILLISECOND, 0);
                        Date date = today.getTime();

                        // The selected day keeps the midnight time so it compares with today by date only
                        today.set(Calendar.YEAR, year);
                        today.set(Calendar.MONTH, monthOfYear);
                        today.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        Date dateSelected = today.getTime();

                        // Only a day strictly after today is accepted. Today or any earlier day
                        // shows a toast and leaves the shown date unchanged.
                        if (dateSelected.before(date) || dateSelected.equals(date)) {
                            CommonClass.showSuperToast(context, "No one can change past!\n Please select a future expiry date.");
                        } else {
                            tvNewValidity.setText((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
                        }
                    }
                }, sixMonths.get(Calendar.YEAR), sixMonths.get(Calendar.MONTH),
                        sixMonths.get(Calendar.DAY_OF_MONTH), false);


                // Tapping the date text opens the picker. Its year range starts at the current
                // year of the fixed-offset calendar.
                tvNewValidity.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Years can be picked from the current year through 2036, the picker's last year.
                        datePickerDialog.setYearRange(currentCalendar.get(Calendar.YEAR), 2036);
                        datePickerDialog.setCloseOnSingleTapDay(false);
                        datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
                    }
                });

                reduceMonth.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Parses the shown text with the pattern MM/dd/yyyy and steps back one
                            // month. Joda clamps the day when the earlier month is shorter, so day
                            // 31 becomes that month's last day. Any parse error lands in the catch
                            // below.
                            DateTime dateTime = DateTimeFormat.forPattern("MM/dd/yyyy").parseDateTime(tvNewValidity.getText().toString()).minusMonths(1);
                            // Compares against the current instant, including the time of day. A
                            // result that is not after now is refused and the text stays.
                            if (!dateTime.isAfter(new DateTime())){
                                CommonClass.showSuperToast(context,"Date must in future");
                                return;
                            }
                            String formattedDates = dateTime.getMonthOfYear() + "/" + dateTime.dayOfMonth().get() + "/" + dateTime.getYear();
                            tvNewValidity.setText(formattedDates);
                        } catch (Exception e) {
                            CommonClass.showSuperToast(ClientDetailActivity.this, "Invalid Range, Click on Date to select");
                        }
                    }
                });

                addMonth.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Moves forward one month with the same parsing and clamping as
                            // reduceMonth. No lower or upper bound is checked here.
                            DateTime dateTime = DateTimeFormat.forPattern("MM/dd/yyyy").parseDateTime(tvNewValidity.getText().toString()).plusMonths(1);
                            String formattedDates = dateTime.getMonthOfYear() + "/" + dateTime.dayOfMonth().get() + "/" + dateTime.getYear();
                            tvNewValidity.setText(formattedDates);
                        } catch (Exception e) {
                            CommonClass.showSuperToast(ClientDetailActivity.this, "Invalid Range, Click on Date to select");
                        }
                    }
                });


                currentValidity.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/calibri.ttf"));
                // Reads a "validity" extra, a different key from the "clientValidity" extra read
                // in onCreate. When it is absent, the current-validity line is hidden.
                if (getIntent().getStringExtra("validity") != null) {
                    currentValidity.setText("CURRENT VALIDITY" + getIntent().getStringExtra("validity"));
                } else currentValidity.setVisibility(View.GONE);

                updateValidityView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AnalyticsLogsHelper.getInstance().simpleLog("Logout Cancel");
                        try {
                            alertDialog.dismiss();
                        } catch (WindowManager.BadTokenException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                });

                updateValidityView.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SuppressLint("StaticFieldLeak")
                    public void onClick(View v) {
                        // The date text is read once, on the UI thread, before the background task
                        // starts.
                        final String validity = tvNewValidity.getText().toString();

                        AnalyticsLogsHelper.getInstance().simpleLog("Update Validity");

                        new AsyncTask<Void, Void, Void>() {
                            String result = "";

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                // The input dialog is closed before the progress dialog is shown.
                                // The later dismiss in onPostExecute is guarded by the same
                                // catches used elsewhere.
                                alertDialog.dismiss();
                                CommonClass.show_PDialog(context, "Requesting..");
                            }

                            @Override
                            protected Void doInBackground(Void... voids) {
                                // updateValidity's return value is shown as-is in the toast.
                                // result starts as "", so the toast is empty if nothing is
                                // assigned.
                                result = ApisClass.getInstance(context).updateValidity(validity, clientUserName);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                CommonClass.dismiss();
                                CommonClass.showSuperToast(context, result);
                                try {
                                    alertDialog.dismiss();
                                } catch (WindowManager.BadTokenException e) {
                                    e.printStackTrace();
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }
                        }.execute();
                    }
                });

                try {
                    alertDialog.show();
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });

        // Reuses the validity dialog layout. It shows the password field and hides the validity
        // controls and the current-validity line.
        btnUpdatePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View updateValidityView = View.inflate(context, R.layout.update_validity_dialog, null);
                final AlertDialog alertDialog = new AlertDialog.Builder(context).create();

                alertDialog.setView(updateValidityView);

                final EditText etPassword = updateValidityView.findViewById(R.id.password);
                etPassword.setVisibility(View.VISIBLE);
                updateValidityView.findViewById(R.id.layout_validity).setVisibility(View.GONE);
                updateValidityView.findViewById(R.id.current_validity).setVisibility(View.GONE);

                updateValidityView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });

                updateValidityView.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SuppressLint("StaticFieldLeak")
                    public void onClick(View v) {
                        // The password is read before the task starts and sent unchanged, with no
                        // length or emptiness check here.
                        final String password = etPassword.getText().toString();

                        AnalyticsLogsHelper.getInstance().simpleLog("Update Password");

                        new AsyncTask<Void, Void, Void>() {
                            String result = "";

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                try {
                                    alertDialog.dismiss();
                                } catch (WindowManager.BadTokenException e) {
                                    e.printStackTrace();
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                                CommonClass.show_PDialog(context, "Requesting..");
                            }

                            @Override
                            protected Void doInBackground(Void... voids) {
                                // As with validity, the server's reply string is shown directly as
                                // the toast text.
                                result = ApisClass.getInstance(context).updatePassword(password, clientUserName);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                CommonClass.dismiss();
                                CommonClass.showSuperToast(context, result);
                                try {
                                    alertDialog.dismiss();
                                } catch (WindowManager.BadTokenException e) {
                                    e.printStackTrace();
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }
                        }.execute();
                    }
                });

                try {
                    alertDialog.show();
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    void performTransfer(final String type) {
        final String numberOfSms = noOfSMS.getText().toString();
        final String pricePerSms = pricePerSMS.getText().toString();
        final String transferDescription = description.getText().toString();
        // The checks short-circuit in order, so Float.parseFloat only runs once the price is
        // non-empty and is not a lone ".". The price must also be below 2, and the description
        // must not be empty.
        if (!noOfSMS.getText().toString().equals("") && !pricePerSMS.getText().toString().equals("") &&
                !pricePerSMS.getText().toString().equals(".") &&
                pricePerSMS.getText().toString().length() > 0 && Float.parseFloat(pricePerSMS.getText().toString()) < 2 && !description.getText().toString().equals("")) {
            new AsyncTask<Void, Void, Void>() {
                String response = null, message = null;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    CommonClass.show_PDialog(context, "Transferring..");
                }

                @Override
                protected Void doInBackground(Void... voids) {

                    // Runs on the background thread, with the values read on the UI thread
                    // captured beforehand.
                    response = ApisClass.getInstance(context).transferCredit(clientID, numberOfSms, route, type, pricePerSms, transferDescription);
                    if (response != null) {
                        try {
                            JSONObject responseObj = new JSONObject(response);
                            // msg is read before msgType, so the server's message is shown whether
                            // or not the transfer succeeded. If parsing fails, message stays null
                            // and the toast prints the text "null".
                            message = responseObj.getString("msg");
                            if (responseObj.getString("msgType").equals("success")) {
                                // Route "1" updates the promotional balance. Any other route, "4"
                                // in practice, updates the transactional balance with the server's
                                // userBalance.
                                if (route.equals("1")) dto.setPromoBalance(responseObj.getString("userBalance"));
                                else dto.setTransBalance(responseObj.getString("userBalance"));
                                UserService.getUserServiceInstance(context).addClient(dto);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    CommonClass.dismiss();
                    AnalyticsLogsHelper.getInstance().simpleLog("Client balance transfer" + message + " " + response);
                    CommonClass.showSuperToast(context, "" + message);
                    // Reloads dto from UserService, so the balance buttons show the stored value.
                    // onBackPressed then leaves the balance panel, because it is still visible.
                    setDetails();
                    onBackPressed();
                }
            }.execute();
        } else
        if (!pricePerSMS.getText().toString().equals(".") &&
                pricePerSMS.getText().toString().length() > 0 && Float.parseFloat(pricePerSMS.getText().toString()) >= 2) {
            CommonClass.showSuperToast(context, "Price should be between 0 and 2");
        }else {
            CommonClass.showSuperToast(context, "Please fill all details");
        }
    }

    /**
     * Uses the same count and price checks as performTransfer, except that an empty description is
     * allowed. The product of a long and a float is computed as a float.
     */
    void calculateTax() {
        float finalAmountWithoutTax = 0;
        if (!noOfSMS.getText().toString().equals("") && !pricePerSMS.getText().toString().equals("") &&
                !pricePerSMS.getText().toString().equals(".") &&
                pricePerSMS.getText().toString().length() > 0 && Float.parseFloat(pricePerSMS.getText().toString()) < 2) {
            long numberOfSms = Long.parseLong(noOfSMS.getText().toString());
            float priceperSms = Float.parseFloat(pricePerSMS.getText().toString());
            finalAmountWithoutTax = numberOfSms * priceperSms;
        }
        // Rounded to one decimal: 333 SMS at 0.25 gives 83.25, round(832.5) = 833, and 833 / 10f
        // = 83.3. When the inputs fail the checks, the amount stays 0.
        finalAmount.setText("Amount: " + Math.round(finalAmountWithoutTax * 10) / 10f);
    }

    void setDetails() {
        // Reloads the record from the local store for clientID. Every call replaces dto, and the
        // field set below reflects only that reload.
        dto = UserService.getUserServiceInstance(context).getClientDetails(clientID);
        actionBarSubtitle.setText("Edit Balance");
        actionBarTitle.setText(clientName);
        // Status "1" means enabled, and any other value shows as disabled. setChecked does not
        // fire the switch's OnClickListener, so reloading starts no server request.
        enableSwitch.setChecked(dto.getStatus().equals("1"));
        promoButton.setText(dto.getPromoBalance());
        transButton.setText(dto.getTransBalance());

        if (enableSwitch.isChecked()) switchLabel.setText("Enabled");
        else switchLabel.setText("Disabled");

        if (dto.getStatus().equals("1")) {
            promoButton.setEnabled(true);
            transButton.setEnabled(true);
            loginas.setEnabled(true);
        }
        else {
            promoButton.setEnabled(false);
            transButton.setEnabled(false);
            loginas.setEnabled(false);
        }

        name.setText(dto.getFirstName() + " " + dto.getLastName());
        email.setText(dto.getEmail());

        // Re-registered on each setDetails call. It reads dto when clicked, so it always uses the
        // latest reload's email.
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent emailLauncher = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", dto.getEmail(), null));
                emailLauncher.putExtra(Intent.EXTRA_SUBJECT, "MSG91");
                startActivity(Intent.createChooser(emailLauncher, "Send email..."));
            }
        });

        // Mobile number, company, address and country each fall back to "Not available" when null
        // or empty.
        if (dto.getMobileNumber() != null && !dto.getMobileNumber().equals(""))
            mobileNo.setText(dto.getMobileNumber());
        else mobileNo.setText("Not available");

        if (dto.getCompany() != null && !dto.getCompany().equals(""))
            company.setText(dto.getCompany());
        else company.setText("Not available");

        if (dto.getAddress() != null && !dto.getAddress().equals(""))
            address.setText(dto.getAddress());
        else address.setText("Not available");

        if (dto.getCountry() != null && !dto.getCountry().equals(""))
            country.setText(dto.getCountry());
        else country.setText("Not available");
    }

    /**
     * Binds every view field and applies the asset font. It must run before any listener or
     * setDetails touches these fields.
     */
    void init() {
        calibri = Typeface.createFromAsset(getAssets(), "fonts/calibri.ttf");

        actionBarSubtitle = findViewById(R.id.action_bar_subtitle);
        actionBarTitle = findViewById(R.id.action_bar_title);
        switchLabel = findViewById(R.id.enable_switch_label);
        firstLayout = findViewById(R.id.first_layout);
        secondLayout = findViewById(R.id.second_layout);
        balanceLayout = findViewById(R.id.balance_layout);
        moreButton = findViewById(R.id.more);
        lessButton = findViewById(R.id.less);
        nameLabel = findViewById(R.id.name_label);
        name = findViewById(R.id.name);
        emailLabel = findViewById(R.id.email_label);
        email = findViewById(R.id.email);
        mobileNo = findViewById(R.id.mobile_no);
        industryLabel = findViewById(R.id.industry_label);
        companyLabel = findViewById(R.id.company_label);
        company = findViewById(R.id.company);
        countryLabel = findViewById(R.id.country_label);
        country = findViewById(R.id.country);
        addressLabel = findViewById(R.id.address_label);
        address = findViewById(R.id.address);
        enableSwitch = findViewById(R.id.enable_switch);
        promoButton = findViewById(R.id.promo_balance);
        transButton = findViewById(R.id.trans_balance);
        loginas = findViewById(R.id.loginas);
        btnUpdateValidity = findViewById(R.id.update_validity);
        balanceLabel = findViewById(R.id.balance_label);
        currentBalance = findViewById(R.id.current_balance);
        finalAddButton = findViewById(R.id.final_add_button);
        tvNoinWords = findViewById(R.id.sms_in_words);
        finalReduceButton = findViewById(R.id.final_reduce_button);
        finalAmount = findViewById(R.id.final_amount);
        btnUpdatePassword = findViewById(R.id.update_password);

        noOfSMS = findViewById(R.id.no_of_sms);
        pricePerSMS = findViewById(R.id.price_per_sms);
        description = findViewById(R.id.description);
        actionBarTitle.setTypeface(calibri);
        actionBarSubtitle.setTypeface(calibri);
        switchLabel.setTypeface(calibri);
        moreButton.setTypeface(calibri);
        lessButton.setTypeface(calibri);
        nameLabel.setTypeface(calibri);
        tvNoinWords.setTypeface(calibri);
        promoButton.setTypeface(calibri);
        transButton.setTypeface(calibri);
        loginas.setTypeface(calibri);
        name.setTypeface(calibri);
        emailLabel.setTypeface(calibri);
        email.setTypeface(calibri);
        industryLabel.setTypeface(calibri);
        mobileNo.setTypeface(calibri);
        companyLabel.setTypeface(calibri);
        company.setTypeface(calibri);
        countryLabel.setTypeface(calibri);
        country.setTypeface(calibri);
        addressLabel.setTypeface(calibri);
        address.setTypeface(calibri);
        promoButton.setTypeface(calibri);
        transButton.setTypeface(calibri);
        balanceLabel.setTypeface(calibri);
        currentBalance.setTypeface(calibri);
        finalAddButton.setTypeface(calibri);
        finalReduceButton.setTypeface(calibri);
        finalAmount.setTypeface(calibri);
        noOfSMS.setTypeface(calibri);
        pricePerSMS.setTypeface(calibri);
        description.setTypeface(calibri);
    }

    @Override
    protected void onResume() {
        // dto is already loaded, because onCreate calls setDetails before the first onResume.
        // Later resumes show whatever balances dto holds at that moment.
        super.onResume();
        promoButton.setText(dto.getPromoBalance());
        transButton.setText(dto.getTransBalance());
    }

    /**
     * Walks the tree depth-first and sets the enabled flag on every descendant. vg itself is left
     * unchanged.
     */
    private void disableEnableControls(boolean enable, ViewGroup vg) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            child.setEnabled(enable);
            if (child instanceof ViewGroup) {
                disableEnableControls(enable, (ViewGroup) child);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (balanceLayout.getVisibility() == View.VISIBLE) {
            Animation hideLayout = AnimationUtils.loadAnimation(context, R.anim.fade_out);
            Animation showLayout = AnimationUtils.loadAnimation(context, R.anim.fade_in);
            // Reverses the enabling done by the balance buttons, so the summary panel's controls
            // accept input again.
            disableEnableControls(false, balanceLayout);
            disableEnableControls(true, firstLayout);
            firstLayout.bringToFront();
            firstLayout.startAnimation(showLayout);
            firstLayout.setVisibility(View.VISIBLE);
            balanceLayout.startAnimation(hideLayout);
            balanceLayout.setVisibility(View.GONE);
        }
        else if (secondLayout.getVisibility() == View.VISIBLE) {
            Animation slideDown = AnimationUtils.loadAnimation(context, R.anim.slide_down);
            Animation slideBackDown = AnimationUtils.loadAnimation(context, R.anim.slide_back_down);
            firstLayout.startAnimation(slideDown);
            firstLayout.setVisibility(View.VISIBLE);
            secondLayout.startAnimation(slideBackDown);
            secondLayout.setVisibility(View.GONE);
        }
        else {
            super.onBackPressed();
        }
    }
}
