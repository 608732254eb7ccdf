/*
 * Drives checkout, the payment gateways, the wallet, the payment page and the Payments history
 * through AppHost, one job per test. setUp marks a later run and adds a patient with a home
 * address to the server's store. The helpers then compose: visitDue adds an amount due, wallet
 * gives the patient a balance, payments and checkout walk the drawer to the screens, and
 * checkoutBy picks a way to pay. Tests read results both from the screens and from the store's
 * wallets and bills, which the app changes through the server. Gateway payments are expected to
 * end unpaid, with a bill left unpaid.
 */
package com.weldenex.alnenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.paytm.pgsdk.PaytmPGService;
import com.weldenex.alnenix.activities.MySubscriptionActivity;
import com.weldenex.alnenix.activities.PaymentActionActivity;
import com.weldenex.alnenix.activities.PaymentWebPageActivity;
import com.weldenex.alnenix.activities.WalletActivity;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.fragment.BillFragment;
import com.weldenex.alnenix.fragment.RecentTransactionFragment;
import com.weldenex.alnenix.fragment.TransactionFragment;
import com.weldenex.alnenix.server.Store;
import com.weldenex.alnenix.server.Wallets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** One test a job: checkout, the gateways (unpaid), the Alnenix wallet, the payment page and the payment history. */
@RunWith(RobolectricTestRunner.class)
public class WalletPaymentTest {

    /**
     * Shared across tests so each setUp builds a different mobile number.
     */
    private static int patients;

    private AppHost host;
    private Store store;
    private Store.Patient patient;
    private Store.Address home;

    /** A later run; the server knows a patient in Bangalore. */
    @Before
    public void setUp() {
        host = new AppHost();
        store = AppHost.server().store();
        App.getPref().put("splash_check", "YES");
        // The counter is raised before formatting, so the first patient gets 9845100001 and the
        // second 9845100002.
        patient = store.addPatient("Kavya Menon", String.format("98451%05d", ++patients), "kavya@example.org", "Female", 36);
        home = store.addAddress(patient, "Home", "4 Church Street", "Indiranagar", "Bangalore", "560038", 12.97, 77.64);
    }

    /** A physiotherapy visit to come (Rs. 700 in Bangalore): the amount due. */
    private void visitDue() {
        // Service 2 at the home address is the Rs. 700 visit; the 2099 date keeps it in the
        // future.
        store.addAppointment(patient, 2, "2099-01-10 10:00:00", home);
    }

    /** The patient's wallet, opened and activated, with its balances. */
    private Wallets.Wallet wallet(double cash, double voucher) {
        // The last argument opens the wallet active. The object returned is the one the server
        // keeps, so tests can read its balances after a payment.
        Wallets.Wallet wallet = store.wallets.open(patient.mobileNumber, patient.emailId, patient.name, true);
        // Linking the wallet to the patient's id is what lets the app find it for this patient.
        wallet.patientId = patient.id;
        wallet.cash = cash;
        wallet.voucher = voucher;
        return wallet;
    }

    /** The app started, the patient signed in, and the drawer's Payments screen open. */
    private MySubscriptionActivity payments() {
        // Signs the patient in, lands on home and opens the drawer's payment item.
        return (MySubscriptionActivity) host.drawer(host.homeSignedIn(patient), R.id.payment_menu);
    }

    /** The Payments screen's Pay now: checkout of the amount due. */
    private PaymentActionActivity checkout() {
        return checkout("Pay now");
    }

    /**
     * The button label picks the checkout: "Pay now" for the amount due, "Pay in advance" when
     * nothing is due.
     */
    private PaymentActionActivity checkout(String payButton) {
        MySubscriptionActivity payments = payments();
        host.tap(payments, payButton);
        // follow starts the intent the tap queued and returns that screen.
        return (PaymentActionActivity) host.follow(payments);
    }

    /** The visit's Pay Now, from its details under the drawer's appointments: checkout of its amount. */
    private Activity visitsPayNow() {
        // Tapping the visit's name in the appointments list opens its details, whose Pay Now leads
        // to checkout.
        Activity appointments = host.drawer(host.homeSignedIn(patient), R.id.appointment_menu);
        host.tap(appointments, "Physiotherapy");
        Activity details = host.follow(appointments);
        host.tap(details, "Pay Now");
        return host.follow(details);
    }

    /** Checkout, then a way to pay and its Pay button. */
    private PaymentActionActivity checkoutBy(String method) {
        PaymentActionActivity checkout = checkout();
        host.tap(checkout, method);
        // The label only reads "Pay Rs 700.0" when the full 700 is due and no wallet balance is
        // taken off, so visitDue must run first.
        host.tap(checkout, "Pay Rs 700.0");
        return checkout;
    }

    private static String latestDialogMessage() {
        // Reads the message view of the latest dialog of any kind.
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
    }

    /** The title of the latest dialog the framework's AlertDialog showed. */
    private static CharSequence latestFrameworkDialogTitle() {
        // The Insufficient Balance prompt is read through the framework AlertDialog shadow.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private Wallets.Bill onlyBill() {
        List<Wallets.Bill> bills = store.wallets.bills(patient);
        // Each payment attempt should leave exactly one bill on the server.
        assertEquals(1, bills.size());
        return bills.get(0);
    }

    // ------------------------------------------------------------------ checkout and the gateways

    @Test
    public void anAppointmentsPayNowChecksOutItsAmountDue() {
        visitDue();
        Activity checkout = visitsPayNow();

        assertTrue(checkout instanceof PaymentActionActivity);
        List<String> texts = AppHost.visibleTexts(checkout);
        // With no wallet the checkout shows "Wallet Not Added" and lists the three gateways.
        assertTrue(texts.toString(), texts.contains("Rs. 700.0") && texts.contains("Wallet Not Added"));
        assertTrue(texts.contains("Paytm") && texts.contains("Credit / debit card") && texts.contains("Net banking"));
        host.tap(checkout, "Credit / debit card");
        host.tap(checkout, "Pay Rs 700.0");
        assertEquals("Pay via Card", ((PaymentActionActivity) checkout).getSupportActionBar().getTitle());
        assertTrue(AppHost.visibleTexts(checkout).contains("Payable amount : \u20B9 700.0"));
    }

    @Test
    public void aCardPaymentEndsUnpaidOnThePaymentErrorDialog() {
        visitDue();
        PaymentActionActivity checkout = checkoutBy("Credit / debit card");
        // Paying with an empty card form is refused by a toast before any bill exists.
        host.tap(checkout, "Pay");
        assertEquals("All fields are Compulsory.", ShadowToast.getTextOfLatestToast());

        ((EditText) checkout.findViewById(R.id.cardNumber)).setText("4111111111111111");
        ((EditText) checkout.findViewById(R.id.cardMonth)).setText("12");
        ((EditText) checkout.findViewById(R.id.cardYear)).setText("2030");
        ((EditText) checkout.findViewById(R.id.cardCvv)).setText("123");
        ((EditText) checkout.findViewById(R.id.cardName)).setText("Kavya Menon");
        host.tap(checkout, "Pay");

        // The filled form still ends in the payment error dialog, but the server has recorded a
        // 700 card bill left unpaid.
        assertEquals("Payment error. Please try again!!", latestDialogMessage().trim());
        Wallets.Bill bill = onlyBill();
        assertFalse(bill.paid);
        assertEquals("Credit Card", bill.method);
        assertEquals(700, bill.amount, 0);
        // OK on the error dialog finishes the checkout.
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(checkout.isFinishing());
    }

    @Test
    public void netBankingOffersPromotedBanksAndTheGatewaysListThenEndsUnpaid() {
        visitDue();
        PaymentActionActivity checkout = checkoutBy("Net banking");
        assertEquals("Pay via Netbanking", checkout.getSupportActionBar().getTitle());
        GridView promoted = checkout.findViewById(R.id.gridview);
        // The grid holds 6 promoted banks.
        assertEquals(6, promoted.getChildCount());

        // Item 4 is one of the promoted banks the app refuses, so it only shows a message.
        promoted.performItemClick(promoted.getChildAt(4), 4, 4);
        host.settle();
        assertTrue(AppHost.visibleTexts(checkout).contains("You can not use this bank for now"));
        Spinner banks = checkout.findViewById(R.id.netbankname);
        // Position 0 of the spinner is a placeholder, so a real bank needs a selection past it.
        assertEquals("Please select one", banks.getItemAtPosition(0));
        banks.setSelection(6);
        host.settle();
        // The spinner choice sets the selected bank id; a later grid click replaces it, as the
        // HDFC Bank check shows.
        assertEquals("CID019", checkout.paymentProcess.getNetBanking().getSelectedBankId());
        promoted.performItemClick(promoted.getChildAt(0), 0, 0);
        assertEquals("HDFC Bank", checkout.paymentProcess.getNetBanking().getSelectedBankName());
        host.tap(checkout, "Proceed");
        assertEquals("Payment error. Please try again!!", latestDialogMessage().trim());
        assertEquals("Net Banking", onlyBill().method);
        assertFalse(onlyBill().paid);
    }

    @Test
    public void paytmEndsUnpaidOnThePaymentErrorDialog() {
        visitDue();
        checkoutBy("Paytm");

        // The default gateway fails, showing a toast and then the shared payment error dialog.
        assertEquals("Transaction Failure", ShadowToast.getTextOfLatestToast());
        assertEquals("Payment error. Please try again!!", latestDialogMessage().trim());
        Wallets.Bill bill = onlyBill();
        assertEquals("PAYTMCASH", bill.gateway);
        assertFalse(bill.paid);
    }

    @Test
    public void paytmIsAskedForTheAmountOfItsBill() {
        visitDue();
        wallet(200, 0);
        List<String> asked = new ArrayList<>();
        // Replaces the Paytm gateway with one that records the TXN_AMOUNT it is asked for and
        // answers with a failure.
        PaytmPGService.setGateway((context, order, merchant, staging, callback) -> {
            asked.add(order.getRequestParamMap().get("TXN_AMOUNT"));
            // Failing keeps the checkout on the unpaid path, so exactly one bill is left for the
            // final check.
            callback.onTransactionFailure("declined", new Bundle());
        });
        try {
            Activity checkout = visitsPayNow();
            host.tap(checkout, "Paytm");
            host.tap(checkout, "Pay Rs 500.0");
        } finally {
            // The default gateway is restored even if the taps throw, so later Paytm tests see it.
            PaytmPGService.setGateway(null);
        }
        // With 200 in the wallet, 700 due becomes "Pay Rs 500.0". Paytm must be asked for exactly
        // the bill's amount, as String.valueOf formats it.
        assertEquals(Arrays.asList(String.valueOf(onlyBill().amount)), asked);
    }

    // ------------------------------------------------------------------ the Alnenix wallet

    @Test
    public void aWalletPaymentLowersTheBalanceTheServerHolds() {
        visitDue();
        Wallets.Wallet wallet = wallet(500, 300);
        MySubscriptionActivity payments = payments();
        // The Payments screen shows cash plus voucher: 500 + 300 = 800.
        assertTrue(AppHost.visibleTexts(payments).contains("Rs. 800.0"));
        host.tap(payments, "Pay now");
        PaymentActionActivity checkout = (PaymentActionActivity) host.follow(payments);
        List<String> texts = AppHost.visibleTexts(checkout);
        assertTrue(texts.toString(), texts.contains("Cash Rs 500.0") && texts.contains("Voucher Rs 300.0"));
        // Once a wallet exists, Paytm is not offered at checkout.
        assertFalse(texts.contains("Paytm"));
        host.tap(checkout, "Pay Using Wallet");

        assertEquals("Successfully paid using Wallet. Transaction id : " + onlyBill().merchantTxnId(), latestDialogMessage());
        // Paying 700 from 800 leaves 100, and the voucher reaches 0, so the voucher is spent
        // before the cash.
        assertEquals(100, wallet.cash + wallet.voucher, 0);
        assertEquals(0, wallet.voucher, 0);
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        Activity after = host.follow(checkout);
        assertTrue(after instanceof MySubscriptionActivity);
        texts = AppHost.visibleTexts(after);
        // Back on Payments there is nothing due, so it offers "Pay in advance" and lists the paid
        // bill as success.
        assertTrue(texts.toString(), texts.contains("Rs. 100.0") && texts.contains("Pay in advance"));
        assertTrue(texts.contains(onlyBill().merchantTxnId()) && texts.contains("success"));
    }

    @Test
    public void aWalletBalanceInRupeesAndPaiseLoads() {
        wallet(150.5, 49.5);
        List<String> texts = AppHost.visibleTexts(payments());
        // Balances with paise still add up on screen: 150.5 + 49.5 shows as Rs. 200.0.
        assertTrue(texts.toString(), texts.contains("Rs. 200.0"));
    }

    @Test
    public void aWalletThatJustCoversTheDueAmountPaysIt() {
        visitDue();
        Wallets.Wallet wallet = wallet(500, 200);
        PaymentActionActivity checkout = checkout();
        host.tap(checkout, "Pay Using Wallet");

        assertEquals("Successfully paid using Wallet. Transaction id : " + onlyBill().merchantTxnId(), latestDialogMessage());
        // A wallet of exactly 500 + 200 covers the 700 and ends at 0.
        assertEquals(0, wallet.cash + wallet.voucher, 0);
    }

    @Test
    public void theDueAmountFollowsTheAmountTyped() {
        visitDue();
        PaymentActionActivity checkout = checkout();
        ((EditText) checkout.findViewById(R.id.amount)).setText("500");
        // The due amount and button label are expected to follow the typed amount once pending
        // work has run.
        host.settle();

        assertEquals("Rs. 500.0", text(checkout.getWindow().getDecorView(), R.id.dueamt));
        assertTrue(AppHost.visibleTexts(checkout).contains("Pay Rs 500.0"));
    }

    @Test
    public void notEnoughInTheWalletOffersToGoBackOrAddMoney() {
        visitDue();
        wallet(100, 0);
        PaymentActionActivity checkout = checkout();
        host.tap(checkout, "Alnenix wallet");
        host.tap(checkout, "Pay Rs 600.0");
        // With 100 in the wallet, 700 due becomes "Pay Rs 600.0", and the wallet alone cannot
        // cover it.
        assertEquals("Insufficient Balance", latestFrameworkDialogTitle());

        // The negative button leaves the checkout as it was, so the same pay button can be tapped
        // again.
        host.dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(AppHost.visibleTexts(checkout).contains("Pay Rs 600.0"));
        host.tap(checkout, "Pay Rs 600.0");
        // The positive button opens the add-money form, which shows the current 100.0 balance.
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        List<String> texts = AppHost.visibleTexts(checkout);
        assertTrue(texts.toString(), texts.contains("Add Money") && texts.contains("100.0"));
        // Neither answer charges anything, so no bill exists.
        assertTrue(store.wallets.bills(patient).isEmpty());
    }

    /** Checkout by a wallet the patient has not added: the form to add one. */
    private PaymentActionActivity addWalletForm() {
        visitDue();
        PaymentActionActivity checkout = checkout();
        host.tap(checkout, "Alnenix wallet");
        host.tap(checkout, "Pay Rs 700.0");
        host.tap(checkout, "Add Wallet");
        return checkout;
    }

    @Test
    public void aWalletIsCreatedForThePatientsNumberAndEmail() {
        PaymentActionActivity checkout = addWalletForm();
        // The form is prefilled with the patient's number and email.
        assertEquals(patient.mobileNumber, ((EditText) checkout.findViewById(R.id.phoneNumber)).getText().toString());
        assertEquals(patient.emailId, ((EditText) checkout.findViewById(R.id.emailId)).getText().toString());
        host.tap(checkout, "Add My Wallet");
        // Permissions are refused here, so the OTP must be typed by hand; the test expects a
        // Verify step.
        host.answerPermissions(checkout, false);

        Wallets.Wallet wallet = store.wallets.of(patient);
        assertFalse(wallet.active);
        assertTrue(AppHost.visibleTexts(checkout).contains("Verify"));
        // Creating the wallet sends an SMS with an OTP to the patient's number, and the wallet
        // stays inactive until it is verified.
        assertTrue(store.wallets.lastSms(patient.mobileNumber).contains("OTP"));
    }

    @Test
    public void theWalletIsActivatedByTheOtpTyped() {
        PaymentActionActivity checkout = addWalletForm();
        host.tap(checkout, "Add My Wallet");
        host.answerPermissions(checkout, false);
        // The first six characters of the SMS are taken as the OTP.
        String otp = store.wallets.lastSms(patient.mobileNumber).substring(0, 6);
        ((EditText) checkout.findViewById(R.id.cet_otp)).setText(otp);
        host.tap(checkout, "Verify");

        assertTrue(store.wallets.of(patient).active);
        assertEquals("Successfully added Wallet!!", ShadowToast.getTextOfLatestToast());
        // After verifying, the checkout goes on, and the test expects the Insufficient Balance
        // prompt for the 700 due.
        assertEquals("Insufficient Balance", latestFrameworkDialogTitle());
    }

    @Test
    public void aWalletOpenedElsewhereIsLinkedByTheOtpItsSmsBrings() {
        Wallets.Wallet opened = store.wallets.open(patient.mobileNumber, "kavya@work.example", patient.name, true);
        opened.cash = 1000;
        PaymentActionActivity checkout = addWalletForm();
        host.tap(checkout, "Add My Wallet");
        // Granting permissions lets the app read the incoming SMS instead of waiting for a typed
        // OTP.
        host.answerPermissions(checkout, true);
        // The wallet's last SMS is delivered as an incoming message, and the app takes the OTP
        // from it.
        host.deliverSms("56767", store.wallets.lastSms(patient.mobileNumber));

        assertEquals(Long.valueOf(patient.id), opened.patientId);
        // The wallet opened under another email is linked to this patient and charged 700, so 1000
        // drops to 300.
        assertEquals(300, opened.cash, 0);
        assertEquals("Successfully paid using Wallet. Transaction id : " + onlyBill().merchantTxnId(), latestDialogMessage());
    }

    /** The Payments screen's Recharge: the patient's wallet (Rs. 800) and its add-money page. */
    private WalletActivity walletScreen() {
        wallet(500, 300);
        MySubscriptionActivity payments = payments();
        host.tap(payments, "Recharge");
        return (WalletActivity) host.follow(payments);
    }

    /** An amount typed and Add Money tapped: the screen then in front. */
    private Activity addMoney(WalletActivity wallet, String amount) {
        ((EditText) wallet.findViewById(R.id.et_amount)).setText(amount);
        host.tap(wallet, "Add Money");
        // Returns whatever screen is in front after the tap: the payment page for an accepted
        // amount, or the same wallet screen for a refused one.
        return host.follow(wallet);
    }

    private PaymentWebPageActivity addMoney(String amount) {
        return (PaymentWebPageActivity) addMoney(walletScreen(), amount);
    }

    @Test
    public void addMoneyOpensTheGatewaysPageForTheAmount() {
        PaymentWebPageActivity page = addMoney("500");

        // The top-up page is the gateway address for this wallet's consumer id with the amount as
        // a parameter.
        String url = shadowOf((WebView) page.findViewById(R.id.wv)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://pay.wallet.example/topup?consumer=" + store.wallets.of(patient).consumerId));
        assertTrue(url.contains("amount=500"));
        // The page's text field mirrors the URL it loaded.
        assertEquals(url, ((EditText) page.findViewById(R.id.et)).getText().toString());
    }

    @Test
    public void aWalletThatLoadsWhileTheAppIsAwayShowsWhenItComesBack() {
        wallet(500, 300);
        MySubscriptionActivity payments = payments();
        host.tap(payments, "Recharge");
        // The wallet screen is built from the queued intent rather than through follow, so the
        // test controls its lifecycle.
        ActivityController<WalletActivity> wallet = Robolectric.buildActivity(WalletActivity.class, host.nextStarted()).setup();
        // Home pressed before the wallet has loaded
        wallet.pause().stop();
        // The wallet's loading finishes here, while the screen is stopped.
        host.settle();
        // Coming back must still show the loaded wallet and its Add Money button.
        wallet.restart().resume().postResume();
        host.settle();

        assertTrue(AppHost.visibleTexts(wallet.get()).contains("Add Money"));
    }

    @Test
    public void thePaymentPagesUnpaidAnswerShowsTheFailureAndLeaves() throws Exception {
        PaymentWebPageActivity page = addMoney("500");
        // Calls the page's WalletResponse.pgResponse bridge with a status_code of "0", which the
        // app treats as a failed top-up.
        host.pageCalls(page.findViewById(R.id.wv), "WalletResponse", "pgResponse", "{\"status_code\":\"0\",\"message\":\"Transaction declined\"}");

        assertEquals("Sorry your payment failed. Please try again!!", latestDialogMessage());
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(page.isFinishing());
        // The failed top-up leaves the balance at 500 + 300 = 800.
        assertEquals(800, store.wallets.of(patient).cash + store.wallets.of(patient).voucher, 0);
    }

    @Test
    public void backOnThePaymentPageAsksBeforeLeaving() {
        PaymentWebPageActivity page = addMoney("500");
        // Back does not leave at once; it asks for confirmation first.
        host.back(page);
        assertFalse(page.isFinishing());
        assertEquals("Are you sure you want to cancel your current payment?", latestDialogMessage());

        // The negative button keeps the page open, and a second back with the positive button
        // finishes it.
        host.dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(page.isFinishing());
        host.back(page);
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(page.isFinishing());
    }

    // ------------------------------------------------------------------ the Payments screen's history

    /** Bills of the patient: paid ones (by wallet) and gateway ones still pending, oldest first. */
    private void bills(int paid, int pending) {
        for (int i = 0; i < paid; i++) {
            // Paid bills are made through the wallet at 100, 101, and so on, so their amounts tell
            // them apart.
            store.wallets.bill(patient, 100 + i, "Wallet", "WALLET", "0").paid = true;
        }
        for (int i = 0; i < pending; i++) {
            // Pending bills are net-banking bills at 900, 901, and so on, left unpaid.
            store.wallets.bill(patient, 900 + i, "Net Banking", "CITRUS", "0");
        }
    }

    /** The list of a tab of the Payments screen, the tab selected. */
    private RecyclerView list(MySubscriptionActivity payments, int index, Class<? extends Fragment> page) {
        ((TabLayout) payments.findViewById(R.id.tabLayout)).getTabAt(index).select();
        host.settle();
        // Selecting the tab and settling puts the tab's fragment in the manager; it is picked out
        // by class.
        for (Fragment f : payments.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return f.getView().findViewById(R.id.my_recycler_view);
            }
        }
        // Fails the test when the tab's fragment was never added.
        throw new AssertionError("no " + page.getSimpleName());
    }

    /** A list's row, scrolled into view. */
    private View row(RecyclerView list, int position) {
        // A RecyclerView only has views for positions on screen, so the position is scrolled to
        // and settled before it is looked up.
        list.scrollToPosition(position);
        host.settle();
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void recentTransactionsShowThePaidAndThePendingOnes() {
        bills(1, 1);
        RecyclerView recent = list(payments(), 0, RecentTransactionFragment.class);

        assertEquals(2, recent.getAdapter().getItemCount());
        // Row 0 is the pending 900 bill, which is also the first bill the store lists for the
        // patient.
        View pending = row(recent, 0);
        assertEquals(store.wallets.bills(patient).get(0).merchantTxnId(), text(pending, R.id.transactionId));
        assertEquals("Rs. 900", text(pending, R.id.walletAmount));
        assertEquals("pending", text(pending, R.id.transactionStatus));
        // The same two transactions are also saved to the local database.
        assertEquals("success", text(row(recent, 1), R.id.transactionStatus));
        assertEquals(2, App.getDb().getRecentTransaction().size());
    }

    @Test
    public void paymentHistoryLoadsItsNextPageOnScroll() {
        bills(13, 1);
        MySubscriptionActivity payments = payments();
        RecyclerView history = list(payments, 1, TransactionFragment.class);
        // The first page holds 10 rows.
        assertEquals(10, history.getAdapter().getItemCount());

        history.scrollBy(0, 5000);
        host.settle();
        // Scrolling to the end loads page 2 with 3 more: 13 rows, all wallet payments, without the
        // pending bill.
        assertEquals(13, history.getAdapter().getItemCount());
        assertEquals(3, App.getDb().getPaymentHistory(2).size());
        // The last row, index 12, is the 100 payment, the first paid bill created.
        assertEquals("Rs. 100", text(row(history, 12), R.id.paymentAmount));
        assertEquals("Wallet", text(row(history, 12), R.id.paymentMode));
    }

    @Test
    public void billHistoryIsPagedAndAPaidBillsInvoiceDownloads() throws Exception {
        bills(11, 1);
        RecyclerView bills = list(payments(), 2, BillFragment.class);
        // 12 bills load as a page of 10 and then, after scrolling, a page of 2.
        assertEquals(10, bills.getAdapter().getItemCount());
        bills.scrollBy(0, 5000);
        host.settle();
        assertEquals(12, bills.getAdapter().getItemCount());
        assertEquals(2, App.getDb().getBillingHistory(2).size());

        // Row 0 offers no download; row 1 is a paid bill, whose invoice can be downloaded.
        assertEquals(View.GONE, row(bills, 0).findViewById(R.id.downloadInvoice).getVisibility());
        View paid = row(bills, 1);
        String invoice = text(paid, R.id.invoiceNumber);
        paid.findViewById(R.id.downloadInvoice).performClick();
        // The downloaded file is expected to be a PDF that names the invoice number shown on the
        // row.
        String pdf = host.download();
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("Alnenix invoice " + invoice));
    }

    // ------------------------------------------------------------------ the rules the jobs rest on

    @Test
    public void anInvalidPhoneOrEmailIsRefusedWhenCreatingAWallet() {
        PaymentActionActivity checkout = addWalletForm();
        EditText phone = checkout.findViewById(R.id.phoneNumber);
        EditText email = checkout.findViewById(R.id.emailId);
        // Five digits is not a valid number and the email has no @, so both fields show errors and
        // no wallet is created.
        phone.setText("12345");
        email.setText("kavya.example.org");
        host.tap(checkout, "Add My Wallet");

        assertEquals("Please enter valid number.", phone.getError().toString());
        assertEquals("Please enter valid email.", email.getError().toString());
        // No wallet exists for the patient, because the form never reached the server.
        assertNull(store.wallets.of(patient));
    }

    @Test
    public void aWrongWalletOtpIsRefused() {
        PaymentActionActivity checkout = addWalletForm();
        host.tap(checkout, "Add My Wallet");
        host.answerPermissions(checkout, false);
        // The typed code is 000000 unless that is the real OTP, in which case it is 111111, so it
        // is always wrong.
        String otp = store.wallets.lastSms(patient.mobileNumber).substring(0, 6);
        ((EditText) checkout.findViewById(R.id.cet_otp)).setText(otp.equals("000000") ? "111111" : "000000");
        host.tap(checkout, "Verify");

        assertEquals("Please use a valid OTP!!", ShadowToast.getTextOfLatestToast());
        assertFalse(store.wallets.of(patient).active);
    }

    @Test
    public void aTopUpOutsideTenTo5500IsRefused() {
        WalletActivity wallet = walletScreen();
        // 9 is below the range and 5501 above it. Both leave the wallet screen in front with the
        // range toast.
        for (String refused : new String[]{"9", "5501"}) {
            assertSame(wallet, addMoney(wallet, refused));
            assertEquals("Enter amount in range of 10 to 5500", ShadowToast.getTextOfLatestToast());
        }
        // 10 is accepted, so the lower bound is inclusive.
        assertTrue(addMoney(wallet, "10") instanceof PaymentWebPageActivity);
    }

    @Test
    public void anAmountOfZeroIsNotPaid() {
        // With no visit due, the Payments screen offers "Pay in advance", and the amount starts
        // empty.
        PaymentActionActivity checkout = checkout("Pay in advance");
        EditText amount = checkout.findViewById(R.id.amount);
        // An amount of 0 is refused with a message and creates no bill.
        assertEquals("", amount.getText().toString());
        amount.setText("0");
        host.tap(checkout, "Pay Using Wallet");

        assertTrue(AppHost.visibleTexts(checkout).contains("Please enter correct amount."));
        assertTrue(store.wallets.bills(patient).isEmpty());
    }
}
