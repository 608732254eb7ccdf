/*
 * Robolectric tests for the lab booking screens and the pharmacy's medicine search, cart,
 * checkout, coupons and order history, driven through AppHost as a user would. Each test gets a
 * new patient with a Bangalore home address. Lab tests reach CreateAppointmentActivity from home's
 * Lab Tests tile and a played JS booking call; pharmacy tests go through the address list to
 * PharmacySelectActivity. Several tests first seed store.pharmacy with earlier prescriptions or
 * orders. Assertions cover both what the screens show and what the server recorded. Shared helpers
 * at the end find list rows by their text and read TextViews.
 */
package com.weldenex.alnenix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.weldenex.alnenix.activities.CreateAppointmentActivity;
import com.weldenex.alnenix.activities.LabPackageActivity;
import com.weldenex.alnenix.activities.LabSearchActivity;
import com.weldenex.alnenix.activities.LeadGenerationActivity;
import com.weldenex.alnenix.activities.PharmacyOrderDetailActivity;
import com.weldenex.alnenix.activities.PharmacySearchActivity;
import com.weldenex.alnenix.activities.PharmacySelectActivity;
import com.weldenex.alnenix.activities.PrescriptionActivity;
import com.weldenex.alnenix.activities.PrescriptionUploadActivity;
import com.weldenex.alnenix.activities.ThankYouLeadActivity;
import com.weldenex.alnenix.activities.ThankYouPharmacyActivity;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.dataholder.DiagnosticHolderSearch;
import com.weldenex.alnenix.fragment.LabPackageFragment;
import com.weldenex.alnenix.fragment.LabTestFragment;
import com.weldenex.alnenix.pojo.Medicine;
import com.weldenex.alnenix.server.Pharmacy;
import com.weldenex.alnenix.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** One test a job: the lab's tests and packages, the pharmacy's cart, checkout and orders. */
@RunWith(RobolectricTestRunner.class)
public class LabPharmacyTest {

    /**
     * Counts patients across the whole JVM; it is static, because each test runs on a new
     * instance.
     */
    private static int patients;

    private AppHost host;
    private Store store;
    /**
     * Made in setUp. Tests change home.primary or add addresses to steer which city and pincode
     * the screens use.
     */
    private Store.Patient patient;
    private Store.Address home;

    /** A later run; the server knows a patient whose address is in Bangalore, at a pincode the pharmacy serves. */
    @Before
    public void setUp() {
        host = new AppHost();
        store = AppHost.server().store();
        App.getPref().put("splash_check", "YES");
        // The counter is incremented before formatting, so the first patient's number is
        // 9845000001 and the second's 9845000002.
        patient = store.addPatient("Meera Nair", String.format("98450%05d", ++patients), "meera@example.org", "Female", 41);
        // The 560034 pincode on this address is the one the pharmacy flow checks when the address
        // is picked.
        home = store.addAddress(patient, "Home", "12 Lake View Road", "Koramangala", "Bangalore", "560034", 12.935, 77.624);
    }

    // ------------------------------------------------------------------ lab

    /** Home's Lab Tests tile, then the service page's booking button (played as its JS would). */
    private CreateAppointmentActivity openLab() {
        // Service 71, type 1, tag 4 and "Diagnostic" are the JS booking arguments for the lab; the
        // cast fails if any other screen opens.
        return (CreateAppointmentActivity) bookFromTile("Lab Tests", 71, 1, 4, "Diagnostic");
    }

    /**
     * Signs the patient in on home, taps the tile, follows to its service page and plays that
     * page's JS booking call. It returns the screen the page started.
     */
    private Activity bookFromTile(String tile, int serviceId, int type, int tag, String typeName) {
        Activity homeScreen = host.homeSignedIn(patient);
        host.tap(homeScreen, tile);
        Activity description = host.follow(homeScreen);
        AppHost.js().navigateToBookingFlow(serviceId, type, tag, typeName);
        return host.follow(description);
    }

    /** The bottom bar's Continue (the tests tab has a button of the same id). */
    private static View continueButton(Activity lab) {
        // Searched inside bottomholeder, because the tests tab has a view with the same id that a
        // window-wide lookup could return first.
        return lab.findViewById(R.id.bottomholeder).findViewById(R.id.addDiagnostic);
    }

    /**
     * Both tabs are child fragments of the fragment in main_container. This returns the view of
     * the first child of the class asked for, or fails the test.
     */
    private static View tab(CreateAppointmentActivity lab, Class<? extends Fragment> page) {
        Fragment base = lab.getSupportFragmentManager().findFragmentById(R.id.main_container);
        for (Fragment f : base.getChildFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + page.getSimpleName());
    }

    @Test
    public void labTileOpensTheTestAndPackageTabsForTheAddressCity() {
        CreateAppointmentActivity lab = openLab();

        assertEquals("Select Lab Test", lab.getSupportActionBar().getTitle());
        TabLayout tabs = lab.findViewById(R.id.bookingtabLayout);
        assertEquals("Tests", tabs.getTabAt(0).getText());
        assertEquals("Packages", tabs.getTabAt(1).getText());
        List<String> texts = AppHost.visibleTexts(lab);
        assertTrue(texts.toString(), texts.contains("Search lab tests"));
        assertTrue(texts.contains("Blood Sugar Fasting") && texts.contains("Healthy Heart"));
        // With nothing picked, the total reads ₹0.0 and Continue stays disabled.
        assertEquals("\u20B90.0", text(lab, R.id.txt_item_total_cost));
        assertFalse(continueButton(lab).isEnabled());
    }

    @Test
    public void labTestsOfTheCityAreListedAndAddedToTheCart() {
        CreateAppointmentActivity lab = openLab();
        View tests = tab(lab, LabTestFragment.class);

        List<String> texts = AppHost.visibleTexts(lab);
        assertTrue(texts.toString(), texts.contains("Complete Blood Count"));
        // List prices show as "₹ 350", with a space and no decimals; the cart total has no space
        // and one decimal.
        assertTrue(texts.contains("\u20b9 350"));
        // Adding two tests makes the count 2 and the total 470.0, which enables Continue.
        row(tests, "Blood Sugar Fasting").findViewById(R.id.diag_add).performClick();
        row(tests, "Complete Blood Count").findViewById(R.id.diag_add).performClick();

        assertEquals("2", text(lab, R.id.txt_item_number));
        assertEquals("\u20B9470.0", text(lab, R.id.txt_item_total_cost));
        assertTrue(continueButton(lab).isEnabled());
    }

    @Test
    public void labPackagesOfTheCityAreListedAndAddedToTheCart() {
        CreateAppointmentActivity lab = openLab();
        TabLayout tabs = lab.findViewById(R.id.bookingtabLayout);
        // The Packages tab is selected and settled before tab() looks for its fragment.
        tabs.getTabAt(1).select();
        host.settle();
        View packages = tab(lab, LabPackageFragment.class);

        assertTrue(AppHost.visibleTexts(lab).contains("Diabetes Care"));
        View row = row(packages, "Healthy Heart");
        // Healthy Heart costs ₹ 849 at the Bangalore address; added alone it makes the total
        // 849.0.
        assertEquals("\u20B9 849", ((TextView) row.findViewById(R.id.diag_price)).getText().toString());
        row.findViewById(R.id.diag_add).performClick();

        assertEquals("1", text(lab, R.id.txt_item_number));
        assertEquals("\u20B9849.0", text(lab, R.id.txt_item_total_cost));
    }

    @Test
    public void labPackagesFollowTheCityTheAddressMovesTo() {
        openLab();
        // A Delhi address becomes primary instead of home. Only the second openLab is checked: no
        // Diabetes Care is listed, and Healthy Heart costs ₹ 899.
        Store.Address delhi = store.addAddress(patient, "Home", "B-12, Sector 18", "Saket", "Delhi", "201301", 28.57, 77.32);
        home.primary = false;
        delhi.primary = true;
        CreateAppointmentActivity lab = openLab();
        ((TabLayout) lab.findViewById(R.id.bookingtabLayout)).getTabAt(1).select();
        host.settle();

        assertFalse(AppHost.visibleTexts(lab).contains("Diabetes Care"));
        View row = row(tab(lab, LabPackageFragment.class), "Healthy Heart");
        assertEquals("\u20B9 899", ((TextView) row.findViewById(R.id.diag_price)).getText().toString());
    }

    @Test
    public void packageDetailsShowItsTestsAndAddItToTheCart() {
        CreateAppointmentActivity lab = openLab();
        ((TabLayout) lab.findViewById(R.id.bookingtabLayout)).getTabAt(1).select();
        host.settle();
        // Tapping the row itself, not its add button, opens the package's detail dialog; the
        // dialog's addDiagnostic puts the package in the cart.
        row(tab(lab, LabPackageFragment.class), "Diabetes Care").performClick();
        host.settle();

        Dialog details = ShadowDialog.getLatestDialog();
        View view = details.getWindow().getDecorView();
        assertEquals("Diabetes Care", text(view, R.id.diag_packageName));
        assertTrue(text(view, R.id.diag_packageDetail).startsWith("Fasting sugar"));
        String tests = text(view, R.id.subservice_value);
        assertTrue(tests, tests.contains("Thyroid Profile") && tests.contains("Urine Routine"));
        assertTrue(text(view, R.id.sample_value).contains("Urine"));
        assertTrue(text(view, R.id.prerequisted_value).contains("8 hours fasting"));
        view.findViewById(R.id.addDiagnostic).performClick();
        host.settle();

        assertEquals("1", text(lab, R.id.txt_item_number));
        assertEquals("\u20B9699.0", text(lab, R.id.txt_item_total_cost));
        // The selected flag lives in the static DiagnosticList; it is checked at index 0 or 1,
        // whichever the package holds.
        assertTrue(LabPackageFragment.DiagnosticList.get(0).getSelectedStatus()
                || LabPackageFragment.DiagnosticList.get(1).getSelectedStatus());
    }

    @Test
    public void labSearchFindsTestsByTheirNameAndAddsThemToTheCart() {
        CreateAppointmentActivity lab = openLab();
        ((TextView) lab.findViewById(R.id.searchbar)).performClick();
        LabSearchActivity search = (LabSearchActivity) host.follow(lab);
        SearchView field = (SearchView) ((Toolbar) search.findViewById(R.id.tool_bar)).getMenu()
                .findItem(R.id.menu_searchview).getActionView();

        // "LIP" finds only Lipid Profile, so the match ignores case.
        field.setQuery("LIP", false);
        RecyclerView results = search.findViewById(R.id.searchlist);
        assertEquals(1, results.getAdapter().getItemCount());
        host.settle();
        row(results, "Lipid Profile").findViewById(R.id.diag_add).performClick();
        // A query with no match hides both the list and the done button; the query "c" has
        // matches, so done shows again and can be tapped.
        field.setQuery("xyz", false);
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.searchdone).getVisibility());
        field.setQuery("c", false);
        search.findViewById(R.id.searchdone).performClick();
        // Done finishes the search. The lab screen then counts one item, and the static
        // LabTestFragment list marks Lipid Profile selected.
        host.finished(search);

        assertEquals("1", text(lab, R.id.txt_item_number));
        assertTrue(LabTestFragment.DiagnosticList.stream()
                .anyMatch(d -> d.getLabtest().equals("Lipid Profile") && d.getSelectedStatus()));
    }

    @Test
    public void continuingSendsTheSelectedTestsOnAsALead() {
        CreateAppointmentActivity lab = openLab();
        row(tab(lab, LabTestFragment.class), "Complete Blood Count").findViewById(R.id.diag_add).performClick();
        ((TabLayout) lab.findViewById(R.id.bookingtabLayout)).getTabAt(1).select();
        host.settle();
        row(tab(lab, LabPackageFragment.class), "Healthy Heart").findViewById(R.id.diag_add).performClick();
        continueButton(lab).performClick();

        // Codes and names keep the order the items were added in, test first, and the holder's
        // price is "1199".
        DiagnosticHolderSearch chosen = lab.appointmentHolder.getDiagnosticHolderSearch();
        assertArrayEquals(new String[]{"LT101", "LP201"}, chosen.getCode());
        assertArrayEquals(new String[]{"Complete Blood Count", "Healthy Heart"}, chosen.getName());
        assertEquals("1199", chosen.getPrice());
        LeadGenerationActivity lead = (LeadGenerationActivity) host.follow(lab);
        // The lead screen gets the names joined with a trailing comma, and the cost as "1199.0",
        // unlike the holder's "1199".
        assertEquals("Complete Blood Count,Healthy Heart,", lead.getIntent().getStringExtra("equiplist"));
        assertEquals("1199.0", lead.getIntent().getStringExtra("cost"));
        lead.findViewById(R.id.btn_leadgen_submit).performClick();
        host.settle();
        assertTrue(host.follow(lead) instanceof ThankYouLeadActivity);
    }

    @Test
    public void aLinkToThePackageScreenOpensIt() {
        host.homeSignedIn(patient);
        // The link reaches SplashActivity by explicit class name with ACTION_VIEW; the screen it
        // leads to must be LabPackageActivity.
        Activity reached = host.follow(host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("alnenix://app/LabPackageActivity"))
                .setClassName(host.app(), "com.weldenex.alnenix.activities.SplashActivity")));

        assertTrue(String.valueOf(reached), reached instanceof LabPackageActivity);
    }

    // ------------------------------------------------------------------ pharmacy

    /** Home's Pharmacy tile, the service page's button, then the patient's address (its pincode is checked). */
    private PharmacySelectActivity openPharmacy() {
        // Service 82, type 4, tag 7 lead to an address list. Tapping its first row, the home
        // address, passes the pincode check and opens PharmacySelectActivity.
        Activity address = bookFromTile("Pharmacy", 82, 4, 7, "Pharmacy");
        tapRow(address.findViewById(R.id.rv_recylerview_list), 0);
        return (PharmacySelectActivity) host.follow(address);
    }

    /** The medicine search, typing text and picking the suggestion named. */
    private void addMedicine(PharmacySearchActivity search, String typed, String name) {
        AutoCompleteTextView field = search.findViewById(R.id.medicine_name);
        field.requestFocus();
        field.setText(typed);
        // Settling after typing lets the suggestion lookup finish before the drop-down is shown.
        host.settle();
        // Robolectric keeps windows GONE, so the framework neither pops the suggestions up nor lays
        // their rows out by itself: done here as the phone does, before a row is tapped
        field.showDropDown();
        ListPopupWindow suggestions = ShadowListPopupWindow.getLatestListPopupWindow();
        // Rows are measured and laid out in a phone-sized 480 by up to 800 box, so
        // performItemClick has a row to click.
        suggestions.getListView().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        suggestions.getListView().layout(0, 0, 480, 800);
        // The adapter holds Medicine items; the first with exactly this name is clicked, otherwise
        // the test fails.
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            if (name.equals(((Medicine) field.getAdapter().getItem(i)).name)) {
                suggestions.performItemClick(i);
                host.settle();
                return;
            }
        }
        throw new AssertionError("no suggestion " + name);
    }

    /**
     * Goes from the pharmacy choice through Select medicines, adds one medicine, and proceeds to
     * PrescriptionUploadActivity.
     */
    private PrescriptionUploadActivity checkoutWith(String typed, String name) {
        PharmacySelectActivity select = openPharmacy();
        select.findViewById(R.id.bt_select_medicine).performClick();
        PharmacySearchActivity search = (PharmacySearchActivity) host.follow(select);
        addMedicine(search, typed, name);
        search.findViewById(R.id.proceed_btn).performClick();
        return (PrescriptionUploadActivity) host.follow(search);
    }

    /**
     * source is the id of the dialog option: camera, gallery, or prescription for an earlier one.
     */
    private void addPrescription(PrescriptionUploadActivity checkout, int source) {
        checkout.findViewById(R.id.add_prescription_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
        host.settle();
    }

    /** "Choose a previous prescription": the patient's prescriptions, the first one tapped. */
    private void addPreviousPrescription(PrescriptionUploadActivity checkout) {
        addPrescription(checkout, R.id.prescription);
        // The picker closes after the tap; host.finished brings checkout back to the front.
        Activity previous = host.follow(checkout);
        tapRow(previous.findViewById(R.id.prescription_list), 0);
        host.finished(previous);
    }

    private void couponMenu(Activity checkout) {
        ((Toolbar) checkout.findViewById(R.id.tool_bar)).getMenu().performIdentifierAction(R.id.menu_apply, 0);
        host.settle();
    }

    private void enterCoupon(String code) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.cet_mobile_no)).setText(code);
        dialog.findViewById(R.id.bt_verify_mobile_no).performClick();
        host.settle();
    }

    private String couponTitle(Activity checkout) {
        return ((Toolbar) checkout.findViewById(R.id.tool_bar)).getMenu().findItem(R.id.menu_apply).getTitle().toString();
    }

    private Pharmacy.Prescription earlierPrescription() {
        // Stores a prescription for the patient under the name rx-march.jpg, with a short byte
        // array as its image.
        return store.pharmacy.addPrescription(patient.id, "rx-march.jpg", new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2});
    }

    /** An order the patient placed earlier: one pen of insulin, with a prescription. */
    private Pharmacy.Order earlierOrder() {
        Pharmacy.Order order = store.pharmacy.addOrder(patient.id);
        // Medicine 504, quantity 1, price 585; gross is set to match that single line.
        order.lines.add(new Pharmacy.Line(504, 1, 585));
        order.prescriptionIds.add(earlierPrescription().id);
        order.addressId = home.id;
        order.pincode = home.pinCode;
        order.gross = 585;
        return order;
    }

    @Test
    public void pharmacyTileChecksTheAddressThenOffersAPrescriptionOrAMedicineOrder() {
        PharmacySelectActivity select = openPharmacy();
        List<String> texts = AppHost.visibleTexts(select);
        assertTrue(texts.toString(), texts.contains("Upload prescription") && texts.contains("Select medicines"));

        // Upload prescription skips the medicine search, and the checkout shows the home address.
        select.findViewById(R.id.bt_pharmacy_instant).performClick();
        Activity upload = host.follow(select);
        assertTrue(upload instanceof PrescriptionUploadActivity);
        assertTrue(text(upload, R.id.address_tv).contains("12 Lake View Road"));
        host.back(upload);
        select.findViewById(R.id.bt_select_medicine).performClick();
        assertTrue(host.follow(select) instanceof PharmacySearchActivity);
    }

    @Test
    public void medicinesFoundByTheirNameFillTheCartThenCheckout() {
        PharmacySelectActivity select = openPharmacy();
        select.findViewById(R.id.bt_select_medicine).performClick();
        PharmacySearchActivity search = (PharmacySearchActivity) host.follow(select);
        // "insu" suggests Insulin Glargine 100IU. One added gives Item(1) and Rs. 585.0, and the
        // cart's plus raises the quantity to 2.
        addMedicine(search, "insu", "Insulin Glargine 100IU");
        assertEquals("Item(1)", text(search, R.id.cart_total_items));
        assertEquals("Rs. 585.0", text(search, R.id.cart_total_price));
        RecyclerView cart = search.findViewById(R.id.cart_list);
        cart.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cart_add).performClick();
        assertEquals("2", text(cart, R.id.item_quantity));

        search.findViewById(R.id.proceed_btn).performClick();
        PrescriptionUploadActivity checkout = (PrescriptionUploadActivity) host.follow(search);
        List<String> texts = AppHost.visibleTexts(checkout);
        assertTrue(texts.toString(), texts.contains("Insulin Glargine 100IU"));
        // The cart section shows on checkout because medicines were picked.
        assertEquals(View.VISIBLE, checkout.findViewById(R.id.prescription_cart_root).getVisibility());
        host.back(checkout);
    }

    @Test
    public void checkoutUploadsTheCameraAndGalleryPrescriptionsKeptAndPlacesTheOrder() throws Exception {
        PrescriptionUploadActivity checkout = checkoutWith("insu", "Insulin Glargine 100IU");
        // Camera first, then gallery, each after granting permissions; the ints passed make the
        // two images differ.
        addPrescription(checkout, R.id.camera);
        host.answerPermissions(checkout, true);
        host.takePhoto(checkout, 0x3366CC);
        addPrescription(checkout, R.id.gallery);
        host.answerPermissions(checkout, true);
        host.pickFromGallery(checkout, 0xCC6633);
        // the gallery's photo stays as it was: the compressed copy is the app's own file
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "IMG_CC6633.jpg");
        // AppHost's static jpeg method, reached by reflection, rebuilds the bytes the gallery
        // photo was written with.
        byte[] taken = ReflectionHelpers.callStaticMethod(AppHost.class, "jpeg", ClassParameter.from(int.class, 0xCC6633));
        assertArrayEquals("the gallery's photo was overwritten", taken, Files.readAllBytes(photo.toPath()));
        RecyclerView strip = checkout.findViewById(R.id.gallery);
        // Three items after two photos. Item 1 is opened and deleted in its dialog, so one
        // uploaded prescription stays, stored under a name starting with image.
        assertEquals(3, strip.getAdapter().getItemCount());
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_prescription).performClick();
        host.settle();

        checkout.findViewById(R.id.order_btn).performClick();
        host.settle();
        assertTrue(host.follow(checkout) instanceof ThankYouPharmacyActivity);
        Pharmacy.Order order = store.pharmacy.orders(patient.id).get(0);
        assertEquals(504, order.lines.get(0).medicineId);
        // The quantity is 1 because only one pen was added in this flow.
        assertEquals(1, order.lines.get(0).quantity);
        assertEquals(home.id, order.addressId);
        assertEquals(1, order.prescriptionIds.size());
        List<Pharmacy.Prescription> kept = store.pharmacy.prescriptions(patient.id);
        assertEquals(1, kept.size());
        assertTrue(kept.get(0).name, kept.get(0).name.startsWith("image"));
        assertTrue(kept.get(0).image.length > 0);
    }

    /** The phone turns: Android saves the checkout's state, destroys it and makes it again from that state. */
    private PrescriptionUploadActivity turn(PrescriptionUploadActivity checkout) {
        // Robolectric's shadow field "controller" is read by reflection to recreate the activity.
        // controller.get() is the new instance, so callers must use the returned checkout.
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(checkout), "controller");
        controller.recreate();
        host.settle();
        return (PrescriptionUploadActivity) controller.get();
    }

    @Test
    public void theCheckoutKeepsItsPrescriptionsWhenThePhoneTurns() throws Exception {
        // One earlier prescription and one gallery photo are kept. After the turn the strip still
        // has three items, and the order carries two prescription ids, the earlier one among them.
        Pharmacy.Prescription earlier = earlierPrescription();
        PrescriptionUploadActivity checkout = checkoutWith("insu", "Insulin Glargine 100IU");
        addPrescription(checkout, R.id.gallery);
        host.answerPermissions(checkout, true);
        host.pickFromGallery(checkout, 0xCC6633);
        addPreviousPrescription(checkout);

        checkout = turn(checkout);
        assertEquals(3, ((RecyclerView) checkout.findViewById(R.id.gallery)).getAdapter().getItemCount());
        checkout.findViewById(R.id.order_btn).performClick();
        host.settle();
        assertTrue(host.follow(checkout) instanceof ThankYouPharmacyActivity);
        Pharmacy.Order order = store.pharmacy.orders(patient.id).get(0);
        assertEquals(2, order.prescriptionIds.size());
        assertTrue(order.prescriptionIds.contains(earlier.id));
    }

    @Test
    public void aCouponIsAppliedRemovedAndSentWithTheOrder() {
        Pharmacy.Prescription earlier = earlierPrescription();
        PrescriptionUploadActivity checkout = checkoutWith("insu", "Insulin Glargine 100IU");
        couponMenu(checkout);
        // The lowercase code is accepted and shown as MEDS10. The title flips to Remove Coupon,
        // and a second tap removes the coupon, back to Apply.
        enterCoupon("meds10");
        assertEquals("Remove Coupon", couponTitle(checkout));
        assertEquals("Coupon MEDS10 applied: 10% off", ShadowToast.getTextOfLatestToast());
        couponMenu(checkout);
        assertEquals("Apply", couponTitle(checkout));
        couponMenu(checkout);
        enterCoupon("MEDS10");
        addPreviousPrescription(checkout);

        checkout.findViewById(R.id.order_btn).performClick();
        host.settle();
        Pharmacy.Order order = store.pharmacy.orders(patient.id).get(0);
        assertEquals("MEDS10", order.coupon);
        // 10% of the 585 cart is 58.5, stored as the order's discount.
        assertEquals(58.5, order.discount, 0.001);
        assertEquals(List.of(earlier.id), order.prescriptionIds);
    }

    @Test
    public void confirmationShowsThePlacedOrderAndLeadsToMyOrders() {
        // With only an earlier prescription and no medicines, the confirmation shows the public
        // id, name and address, mobile, and a cost "as per Mrp".
        earlierPrescription();
        PharmacySelectActivity select = openPharmacy();
        select.findViewById(R.id.bt_pharmacy_instant).performClick();
        PrescriptionUploadActivity checkout = (PrescriptionUploadActivity) host.follow(select);
        addPreviousPrescription(checkout);
        checkout.findViewById(R.id.order_btn).performClick();
        host.settle();

        ThankYouPharmacyActivity thanks = (ThankYouPharmacyActivity) host.follow(checkout);
        String id = store.pharmacy.orders(patient.id).get(0).publicId;
        assertEquals(id, text(thanks, R.id.thank_ticket_id_tv));
        assertTrue(text(thanks, R.id.thank_name).startsWith("Meera Nair\n12 Lake View Road"));
        assertEquals(patient.mobileNumber, text(thanks, R.id.thank_mobile_tv));
        assertEquals("\u20B9 as per Mrp", text(thanks, R.id.thank_cost_tv));
        thanks.findViewById(R.id.thank_appointments_bt).performClick();
        Activity orders = host.follow(thanks);
        assertTrue(orders instanceof PrescriptionActivity);
        assertTrue(AppHost.visibleTexts(orders).contains(id));
    }

    @Test
    public void orderHistoryFromTheDrawerListsRunningAndCancelledOrders() {
        Pharmacy.Order running = earlierOrder();
        Pharmacy.Order cancelled = earlierOrder();
        // Of the two seeded orders one is cancelled; both are listed, and the cancelled one is
        // labelled in stepThreeText.
        store.pharmacy.cancel(cancelled);
        Activity orders = host.drawer(host.homeSignedIn(patient), R.id.pharmacy_menu);

        RecyclerView list = orders.findViewById(R.id.pharmacy_order_list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(running.publicId, text(row(list, running.publicId), R.id.appointment_id));
        assertEquals("Cancelled", text(row(list, cancelled.publicId), R.id.stepThreeText));
        assertTrue(AppHost.visibleTexts(orders).contains("Meera Nair"));
    }

    @Test
    public void orderDetailShowsItsMedicinesAndPrescriptionsThenItsCancellation() {
        Pharmacy.Order order = earlierOrder();
        Activity orders = host.drawer(host.homeSignedIn(patient), R.id.pharmacy_menu);
        RecyclerView list = orders.findViewById(R.id.pharmacy_order_list);
        row(list, order.publicId).performClick();
        Activity detail = host.follow(orders);

        assertTrue(detail instanceof PharmacyOrderDetailActivity);
        List<String> texts = AppHost.visibleTexts(detail);
        assertTrue(texts.toString(), texts.contains("Insulin Glargine 100IU"));
        assertTrue(texts.contains("Your order has been requested"));
        assertEquals("\u20B9 585.0", text(detail, R.id.total_amount_tv));
        assertTrue(text(detail, R.id.patient_details_tv).contains("12 Lake View Road"));
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.pres_list)).getAdapter().getItemCount());

        // The order is cancelled on the server while its detail is open. Back on the list, the
        // fragment's refresh reloads it, so reopening shows the cancelled state.
        store.pharmacy.cancel(order);
        orders = host.back(detail);
        ((SwipeRefreshLayout.OnRefreshListener) ((PrescriptionActivity) orders).getSupportFragmentManager()
                .findFragmentById(R.id.prescription_container)).onRefresh();
        host.settle();
        row(list, order.publicId).performClick();
        detail = host.follow(orders);
        assertTrue(AppHost.visibleTexts(detail).contains("Your order has been cancelled"));
    }

    @Test
    public void orderDetailShowsACouponsDiscountAndTotalInPaise() {
        Pharmacy.Order order = earlierOrder();
        order.coupon = "MEDS10";
        order.discount = 58.5;
        Activity orders = host.drawer(host.homeSignedIn(patient), R.id.pharmacy_menu);
        row(orders.findViewById(R.id.pharmacy_order_list), order.publicId).performClick();
        Activity detail = host.follow(orders);

        // 58.5 off the 585 gross leaves 526.5 as the total.
        assertEquals("\u20B9 58.5", text(detail, R.id.total_discount_tv));
        assertEquals("\u20B9 526.5", text(detail, R.id.total_amount_tv));
    }

    @Test
    public void prescriptionHistoryFromTheDrawerShowsTheUploadedPrescriptions() {
        earlierPrescription();
        store.pharmacy.addPrescription(patient.id, "rx-april.jpg", new byte[]{(byte) 0xFF, (byte) 0xD8, 3});
        // Both stored prescriptions are listed by name; tapping the second row opens a dialog
        // holding an image view.
        Activity prescriptions = host.drawer(host.homeSignedIn(patient), R.id.prescription_menu);

        List<String> texts = AppHost.visibleTexts(prescriptions);
        assertTrue(texts.toString(), texts.contains("rx-march.jpg") && texts.contains("rx-april.jpg"));
        tapRow(prescriptions.findViewById(R.id.prescription_list), 1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.prescription_iv) != null);
    }

    @Test
    public void anExpiredPharmacyTokenIsExchangedAndTheOrdersReloaded() {
        Pharmacy.Order order = earlierOrder();
        Activity homeScreen = host.homeSignedIn(patient);
        String token = App.getPref().get("pharmacy_token");
        // The token saved at sign-in is expired on the server. Opening orders must store a new
        // token in preferences and still list the order.
        store.pharmacy.expireTokens();

        Activity orders = host.drawer(homeScreen, R.id.pharmacy_menu);

        assertNotEquals(token, App.getPref().get("pharmacy_token"));
        assertTrue(AppHost.visibleTexts(orders).contains(order.publicId));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void pharmacyRefusesNoResultsASmallCartAMissingPrescriptionAndAnUnknownCoupon() {
        // "xyz" finds nothing and shows the empty view. A cart of Paracetamol alone is refused
        // below the minimum. The order then needs a prescription, an unknown coupon is refused,
        // and no order is stored.
        PharmacySelectActivity select = openPharmacy();
        select.findViewById(R.id.bt_select_medicine).performClick();
        PharmacySearchActivity search = (PharmacySearchActivity) host.follow(select);
        TextView field = search.findViewById(R.id.medicine_name);
        field.setText("xyz");
        host.settle();
        assertEquals(View.VISIBLE, search.findViewById(R.id.empty).getVisibility());

        addMedicine(search, "para", "Paracetamol 500mg");
        search.findViewById(R.id.proceed_btn).performClick();
        assertEquals("Minimum request value should be 500. Please add more items to the cart ",
                ShadowToast.getTextOfLatestToast());
        // follow returning the same activity means nothing new was started.
        assertTrue(host.follow(search) == search);

        addMedicine(search, "insu", "Insulin Glargine 100IU");
        search.findViewById(R.id.proceed_btn).performClick();
        PrescriptionUploadActivity checkout = (PrescriptionUploadActivity) host.follow(search);
        checkout.findViewById(R.id.order_btn).performClick();
        host.settle();
        assertTrue(AppHost.visibleTexts(checkout).contains("Please upload your prescriptions"));
        couponMenu(checkout);
        enterCoupon("FREEMEDS");
        assertEquals("Invalid coupon code", ShadowToast.getTextOfLatestToast());
        assertEquals("Apply", couponTitle(checkout));
        assertTrue(store.pharmacy.orders(patient.id).isEmpty());
        host.back(checkout);
    }

    // ------------------------------------------------------------------ the user's taps and reading

    /** The list row (a child of a RecyclerView) that shows the text. */
    private static View row(View root, String text) {
        // Finds the view showing the text, then climbs parents until it reaches one whose parent
        // is a RecyclerView; if none shows the text, the test fails.
        View view = AppHost.showing(root, text);
        while (view != null && !(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        if (view == null) {
            throw new AssertionError("no row shows " + text);
        }
        return view;
    }

    /** A finger's tap on a list row: down and up at its middle. */
    private void tapRow(RecyclerView list, int position) {
        // Uses the laid-out child at that position; the row must be on screen, because
        // findViewByPosition returns null otherwise.
        host.touch(list.getLayoutManager().findViewByPosition(position));
    }

    private static String text(Activity activity, int id) {
        // Reads through the decor view, so views inside fragments and dialogs of this window are
        // found too.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        // Fails with ClassCastException if the id is not a TextView, and with NullPointerException
        // if no view has it.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
