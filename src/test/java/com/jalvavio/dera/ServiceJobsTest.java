/*
 * Robolectric tests for the service directory. The static helpers write fixture records to the
 * Firebase database and storage. The tests then drive HomeActivity, MainActivity, AddGroupActivity
 * and ServiceProvidersListActivity through taps and check views, started intents, stored records
 * and stored files. A provider is keyed under its group's key, so `group` must run before
 * `provider`. `fragment` and `position` search the current screen and throw an AssertionError when
 * nothing matches, so a missing fragment or row fails the test directly.
 */
package com.jalvavio.dera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.jalvavio.dera.activity.AddGroupActivity;
import com.jalvavio.dera.activity.HomeActivity;
import com.jalvavio.dera.activity.MainActivity;
import com.jalvavio.dera.activity.ServiceProvidersListActivity;
import com.jalvavio.dera.fragment.service.ServiceProviderDetailFragment;
import com.jalvavio.dera.fragment.service.ServiceProviderPhotos;
import com.jalvavio.dera.model.RegisteredServices;
import com.jalvavio.dera.model.ServiceType;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServiceJobsTest extends AppTestBase {

    /**
     * Writes a ServiceType under SERVICE_NAME_LIST whose key is the lowercased name, so "Tutors"
     * is stored and returned as "tutors". Tests reuse that key as a path segment under
     * SERVICE_DATA_LIST and in storage paths.
     */
    private static String group(String name) {
        ServiceType group = new ServiceType();
        group.setGroup_key(name.toLowerCase());
        group.setGroup_name(name);
        FirebaseDatabase.getInstance().getReference("SERVICE_NAME_LIST").child(group.getGroup_key()).setValue(group);
        idle();
        return group.getGroup_key();
    }


    private static void storeFile(String path) throws Exception {
        // Only starts the upload and does not call idle itself; `provider` calls idle after its
        // database write.
        FirebaseStorage.getInstance().getReference().child(path).putFile(picture("stored"));
    }


    /** A provider of the group, as sign-up or My Service leaves it. */
    private static String provider(String group, String name, String... photos) throws Exception {
        // Uploads every photo path first and then stores the record at
        // SERVICE_DATA_LIST/<group>/<key(email)>. The group name is always "Tutors" and the number
        // is always 9000000001, which the call test expects. It returns the email rather than the
        // key, so callers apply key() themselves.
        String email = newEmail("provider");
        RegisteredServices provider = new RegisteredServices();
        provider.setGroup_key(group);
        provider.setGroup_name("Tutors");
        provider.setFull_name(name);
        provider.setDescription(name + " teaches maths");
        provider.setMobile_no("9000000001");
        provider.setCreated_by(email);
        // With no photo arguments, as for "Ravi", the stored photo list is empty.
        provider.setPhotos(Arrays.asList(photos));
        for (String photo : photos) {
            storeFile(photo);
        }
        FirebaseDatabase.getInstance().getReference("SERVICE_DATA_LIST").child(group).child(key(email)).setValue(provider);
        idle();
        return email;
    }

    private static void pickPicture(Activity host, View screen, int id, String name) throws Exception {
        // Both storage permissions are granted before the tap. The tap must start an activity for
        // result, because Robolectric returns null when none was started and reading `.intent`
        // would then throw. The chooser is answered with RESULT_OK and a picture URI.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(screen, id);
        Intent chooser = shadowOf(host).getNextStartedActivityForResult().intent;
        shadowOf(host).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture(name)));
        idle();
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        // Returns the first attached support fragment of the class, in fragment-manager order.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(fragment)) {
                return cls.cast(fragment);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    private static int position(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // A row item that is a ServiceType is matched by group name, and any other item is
            // cast to RegisteredServices and matched by full name. Returns the first matching
            // index.
            String name = item instanceof ServiceType ? ((ServiceType) item).getGroup_name() : ((RegisteredServices) item).getFull_name();
            if (text.equals(name)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void localServicesShowAGroupsProvidersWithDetailsPhotosAndCall() throws Exception {
        String tutors = group("Tutors");
        String email = provider(tutors, "Meera", "service/" + tutors + "/meera/a.png");
        String quiet = provider(tutors, "Ravi");
        // Overwrites Ravi's stored description with an empty string after the record is written.
        FirebaseDatabase.getInstance().getReference("SERVICE_DATA_LIST").child(tutors).child(key(quiet)).child("description").setValue("");
        String shopper = newEmail("owner");
        account(shopper, 0, "-apartment-green-park");
        HomeActivity home = (HomeActivity) signIn(shopper);
        ListView groups = (ListView) page(home, 1).findViewById(R.id.itemlistView);
        // The "no items" text stays hidden because a group now exists.
        assertEquals(View.GONE, page(home, 1).findViewById(R.id.noitemsTxt).getVisibility());
        tapRow(page(home, 1), R.id.itemlistView, position(groups, "Tutors"));
        ServiceProvidersListActivity providers = follow(home, ServiceProvidersListActivity.class);
        ListView list = (ListView) root(providers).findViewById(R.id.provider_list);
        // Builds Ravi's row while recycling Meera's row view as convertView, so the empty
        // description must replace Meera's text and not survive from the reused view.
        View reused = list.getAdapter().getView(position(list, "Ravi"), list.getAdapter().getView(position(list, "Meera"), null, list), list);
        assertEquals("", text(reused, R.id.provider_desc));
        tapRow(root(providers), R.id.provider_list, position(list, "Meera"));
        View details = fragment(providers, ServiceProviderDetailFragment.class).getView();
        assertEquals("Meera teaches maths", text(details, R.id.provider_text));
        GridView photos = (GridView) fragment(providers, ServiceProviderPhotos.class).getView().findViewById(R.id.photos_grid);
        assertEquals(1, photos.getAdapter().getCount());
        // The call permission is granted before the tap, and the started intent must dial the
        // provider's stored number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        tap(details, R.id.call_btn);
        assertEquals("tel:9000000001", shadowOf(providers).getNextStartedActivity().getDataString());
    }

    @Test
    public void anOwnerCreatesTheirServiceProfile() throws Exception {
        String cooks = group("Cooks");
        String email = newEmail("owner");
        account(email, 0, "-apartment-green-park");
        HomeActivity home = (HomeActivity) signIn(email);
        tap(page(home, 1), R.id.action);
        MainActivity main = follow(home, MainActivity.class);
        View form = root(main);
        // Submitting the empty form must store no record.
        tap(form, R.id.btn_submit);
        assertNull(stored("SERVICE_DATA_LIST/" + cooks + "/" + key(email)));
        tap(form, R.id.edtGroupname);
        // The group picker is launched on its own, and returnResult hands its chosen row back to
        // MainActivity.
        AddGroupActivity groups = launch(AddGroupActivity.class);
        ListView list = (ListView) root(groups).findViewById(R.id.itemlistView);
        tapRow(root(groups), R.id.itemlistView, position(list, "Cooks"));
        returnResult(main, groups);
        type(form, R.id.edtfullname, "Lakshmi");
        type(form, R.id.edtabtService, "Home-style meals");
        type(form, R.id.edtMobile1, "9000000002");
        pickPicture(main, form, R.id.add_img, "dish");
        pickPicture(main, form, R.id.service_provider_image, "logo");
        tap(form, R.id.btn_submit);
        Map<String, Object> record = (Map<String, Object>) stored("SERVICE_DATA_LIST/" + cooks + "/" + key(email));
        assertEquals("Lakshmi", record.get("full_name"));
        String photo = (String) ((List<?>) record.get("photos")).get(0);
        // Uploaded photos sit under service/<group>/<key>/, and the logo is stored there as
        // <key>.png.
        assertTrue(photo.startsWith("service/" + cooks + "/" + key(email) + "/"));
        assertTrue(storedFile(photo));
        assertTrue(storedFile("service/" + cooks + "/" + key(email) + "/" + key(email) + ".png"));
        // After saving, the same action opens the form titled "My Service" and filled from the
        // stored record.
        HomeActivity again = follow(main, HomeActivity.class);
        tap(page(again, 1), R.id.action);
        View mine = root(follow(again, MainActivity.class));
        assertEquals("My Service", text(mine, R.id.actionbar_title));
        assertEquals("Lakshmi", text(mine, R.id.edtfullname));

        ServiceProvidersListActivity providers = launch(ServiceProvidersListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ServiceProvidersListActivity.class).putExtra("service_key", cooks));
        // Called only for its AssertionError if Lakshmi is not listed.
        position((ListView) root(providers).findViewById(R.id.provider_list), "Lakshmi");
    }

    @Test
    public void aProviderUpdatesTheirProfileAndPhotos() throws Exception {
        String tutors = group("Tutors");
        String kept = "service/" + tutors + "/p/kept.png";
        String dropped = "service/" + tutors + "/p/dropped.png";
        // Stored photo order is dropped, then kept, so deleting row 0 removes `dropped`.
        String email = provider(tutors, "Arun", dropped, kept);
        account(email, 3, null);
        HomeActivity home = (HomeActivity) signIn(email);
        // A view made again shows the stored photos once.
        Fragment service = home.getSupportFragmentManager().getFragments().get(0);
        home.getSupportFragmentManager().beginTransaction().detach(service).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(service).commitNow();
        View form = service.getView();
        assertEquals(2, ((GridView) form.findViewById(R.id.service_photos)).getAdapter().getCount());
        assertEquals("Arun teaches maths", text(form, R.id.edtabtService));
        type(form, R.id.edtabtService, "Physics and maths");
        GridView photos = (GridView) form.findViewById(R.id.service_photos);
        // A fresh row view is built for position 0 so that its delete button acts on the first
        // photo.
        tap(photos.getAdapter().getView(0, null, photos), R.id.delete_photo);
        pickPicture(home, form, R.id.add_img, "new");
        tap(form, R.id.btn_submit);
        Map<String, Object> record = (Map<String, Object>) stored("SERVICE_DATA_LIST/" + tutors + "/" + key(email));
        assertEquals("Physics and maths", record.get("description"));
        assertEquals(email, record.get("created_by"));
        List<?> paths = (List<?>) record.get("photos");
        // The kept photo stays first, the new upload is appended second, and the dropped file is
        // gone from storage.
        assertEquals(2, paths.size());
        assertEquals(kept, paths.get(0));
        assertTrue(storedFile(kept));
        assertTrue(storedFile((String) paths.get(1)));
        assertFalse(storedFile(dropped));

        // With no photos left the update is reported once.
        ShadowToast.reset();
        // Each tap at position 0 removes the current first photo, first `kept` and then the new
        // upload, leaving no photos.
        tap(photos.getAdapter().getView(0, null, photos), R.id.delete_photo);
        tap(photos.getAdapter().getView(0, null, photos), R.id.delete_photo);
        tap(form, R.id.btn_submit);
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(storedFile(kept));
    }

    @Test
    public void aServiceGroupIsAddedListedAndPicked() {
        group("Gardeners");
        AddGroupActivity groups = launch(AddGroupActivity.class);
        View screen = root(groups);
        ListView shown = (ListView) screen.findViewById(R.id.itemlistView);
        // The list is not empty because "Gardeners" was seeded, and the view and adapter counts
        // match.
        assertTrue(shown.getCount() > 0);
        assertEquals(shown.getAdapter().getCount(), shown.getCount());
        tap(screen, R.id.btn_submit);
        assertEquals("Group Name is empty", dialogMessage());
        // The suffix is nanoTime modulo 1000, so the name varies between runs, for example "Yoga
        // Classes 417" stored at key "yoga classes 417".
        String name = "Yoga Classes " + System.nanoTime() % 1000;
        type(screen, R.id.edtgroup_name, name);
        tap(screen, R.id.btn_submit);
        assertEquals(name, ((Map<?, ?>) stored("SERVICE_NAME_LIST/" + name.toLowerCase())).get("group_name"));
        ListView list = (ListView) screen.findViewById(R.id.itemlistView);
        tapRow(screen, R.id.itemlistView, position(list, name));
        assertEquals(Activity.RESULT_OK, shadowOf(groups).getResultCode());
        // The picker's result carries the picked ServiceType as a serializable "service_key"
        // extra.
        assertEquals(name.toLowerCase(), ((ServiceType) shadowOf(groups).getResultIntent().getSerializableExtra("service_key")).getGroup_key());
    }
}
