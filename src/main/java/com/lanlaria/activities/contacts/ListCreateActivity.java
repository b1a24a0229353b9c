/*
 * Screen for creating or editing a named list of contacts with an optional picture. onCreate wires
 * the picture to a system image picker (request 101) and the select button to ContactActivity
 * (request 100); when a LIST_ID extra matches a stored ContactLists, it fills the name, contacts
 * and image from it. onActivityResult merges picked contacts into the adapter, or sends a picked
 * image through UCrop and loads the cropped result into bitmap. The save menu item runs saveList,
 * which validates the input and then creates or updates the list through ContactListHelper.
 */
package com.lanlaria.activities.contacts;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanlaria.R;
import com.lanlaria.adapters.ContactSelectAdapter;
import com.lanlaria.base.adapter.NoOpItemListener;
import com.lanlaria.base.util.FileStorage;
import com.lanlaria.base.util.ImageUtils;
import com.lanlaria.database.RealmManager;
import com.lanlaria.helper.AlertDialogHelper;
import com.lanlaria.helper.ContactListHelper;
import com.lanlaria.model.ContactLists;
import com.lanlaria.model.Contacts;
import com.yalantis.ucrop.UCrop;

import org.parceler.Parcels;

import java.io.File;
import java.util.List;

public class ListCreateActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.namelist)
    EditText namelist;
    @BindView(R.id.img_profilepic)
    ImageView cImgView;
    @BindView(R.id.buttonselect)
    Button buttonSelect;
    @BindView(R.id.view_userlist)
    RecyclerView userlist;

    private ContactSelectAdapter contactsAdapter;
    /**
     * Holds only a newly cropped picture. When an existing list is edited without picking a new
     * image it stays null, and it is passed to ContactListHelper as is.
     */
    private Bitmap bitmap = null;
    /**
     * Non-null only when LIST_ID matched a stored list; saveList uses this to choose update over
     * create.
     */
    private ContactLists contactList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_create);
        ButterKnife.bind(this);

        toolbar.setTitle(this.getString(R.string.title_activity_listcreate));
        setSupportActionBar(toolbar);

        cImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Request code 101 sends the picked image to the crop branch of onActivityResult.
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 101);
            }
        });

        contactsAdapter = new ContactSelectAdapter(this, new ContactItemListener());
        userlist.setAdapter(contactsAdapter);
        LinearLayoutManager linearLayoutmanager = new LinearLayoutManager(this);
        userlist.setLayoutManager(linearLayoutmanager);

        buttonSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ListCreateActivity.this, ContactActivity.class);
                // These extras configure ContactActivity for picking. The same value 100 is passed
                // as an extra and as the request code, and the result is handled in case 100.
                intent.putExtra("ONLY_USE_APP", true);
                intent.putExtra("SELECTABLE_LIST", false);
                intent.putExtra("SHOW_LIST", false);
                intent.putExtra("REQUEST_CODE", 100);
                startActivityForResult(intent, 100);
            }
        });

        // Edit mode needs both the extra and a matching record; otherwise the screen starts empty
        // and saving creates a new list.
        String listId = getIntent().getStringExtra("LIST_ID");
        if (listId != null) {
            contactList = RealmManager.getDb()
                    .where(ContactLists.class)
                    .equalTo("id", listId)
                    .findFirst();

            if (contactList != null) {
                namelist.setText(contactList.getName());
                // The list is cleared before addAll so the stored contacts replace the adapter's
                // items instead of being appended to them.
                contactsAdapter.getItems().clear();
                contactsAdapter.getItems().addAll(contactList.getContacts());
                contactsAdapter.notifyDataSetChanged();
                // Image bytes are decoded only when present and non-empty; a failed decode leaves
                // the layout's default image.
                if (contactList.getImage() != null && contactList.getImage().length > 0) {
                    Bitmap listBitmap = ImageUtils.INSTANCE.bytesToBitmap(contactList.getImage());
                    if (listBitmap != null)
                        cImgView.setImageBitmap(listBitmap);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result that is not RESULT_OK is ignored, including a cancelled crop, so bitmap keeps
        // its previous value.
        if (resultCode == Activity.RESULT_OK) {
            // The crop result comes back with UCrop's own request code, so it is tested first and
            // handled in the else branch.
            if (requestCode != UCrop.REQUEST_CROP) {
                switch (requestCode) {
                    case 100: {
                        // Unwrapped with Parceler; a null list leaves the adapter unchanged.
                        Parcelable parcelableList = data.getParcelableExtra("CONTACTS");
                        List<Contacts> contacts = (List<Contacts>) Parcels.unwrap(parcelableList);
                        if (contacts == null)
                            break;

                        for (Contacts contact : contacts) {
                            // Duplicates are skipped through Contacts equality. For example, if
                            // the adapter holds A and B and the result holds A and C, the adapter
                            // ends with A, B and C.
                            if (!contactsAdapter.getItems().contains(contact)) {
                                contactsAdapter.add(contact);
                            }
                        }
                        // A single refresh after all the adds rather than one per contact.
                        contactsAdapter.notifyDataSetChanged();
                        break;
                    }

                    case 101: {
                        if (data == null)
                            break;

                        UCrop.Options options = new UCrop.Options();
                        options.setCropGridColor(ContextCompat.getColor(this, R.color.colorPrimary));
                        options.setCropGridColumnCount(2);
                        options.setCropGridRowCount(1);
                        options.setCircleDimmedLayer(true);
                        options.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
                        options.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
                        options.setActiveWidgetColor(ContextCompat.getColor(this, R.color.colorPrimary));
                        options.setToolbarWidgetColor(ContextCompat.getColor(this, R.color.white));
                        options.setToolbarTitle(this.getString(R.string.modificafoto));

                        // The timestamp gives each crop its own file name in the storage
                        // directory.
                        String fileName = "list_pic_" + System.currentTimeMillis() + ".jpg";
                        File storage = FileStorage.getDirectory(4);
                        File destFile = new File(storage, fileName);

                        // The crop is forced to a square no larger than 200 by 200, and its result
                        // returns here under UCrop.REQUEST_CROP.
                        UCrop.of(Uri.parse(data.getData().toString()), Uri.parse(destFile.getAbsolutePath()))
                                .withAspectRatio(1, 1)
                                .withMaxResultSize(200, 200)
                                .withOptions(options)
                                .start(this);
                    }
                }
            } else {
                // Any failure while reading or decoding the crop output is printed and ignored,
                // and the shown image stays as it was.
                try {
                    Uri imageUri = UCrop.getOutput(data);
                    // Decoded with the same 200 by 200 bound used for the crop, and kept in bitmap
                    // for saveList.
                    bitmap = ImageUtils.INSTANCE.decodeScaledBitmap(getContentResolver(), imageUri, 200, 200);
                    cImgView.setImageBitmap(bitmap);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The activity finishes only when saveList succeeds; the item counts as handled either
        // way, so a failed validation keeps the user on the screen.
        if (id == R.id.save) {
            if (saveList())
                finish();
            return true;
        }

        return false;
    }

    public boolean saveList() {
        // The contact count is checked before the name. For example, one contact and an empty name
        // shows only the listacorta message.
        if (contactsAdapter.getItems().size() < 2) {
            AlertDialogHelper.showMessage(R.string.listacorta, this);
            return false;
        } else if (namelist.getText().toString().trim().isEmpty()) {
            AlertDialogHelper.showMessage(R.string.titololista, this);
            return false;
        }

        if (contactList == null)
            ContactListHelper.createContactList(namelist.getText().toString().trim(), contactsAdapter.getItems(), bitmap);
        else
            ContactListHelper.updateContactList(contactList, namelist.getText().toString().trim(), contactsAdapter.getItems(), bitmap);

        return true;
    }

    /**
     * A tap on a contact does nothing; a long press offers to remove it from the list.
     */
    private class ContactItemListener extends NoOpItemListener {

        public void onItemClick(Contacts item, View view) {
        }

        public boolean showDeleteDialog(Contacts contact, View view) {

            AlertDialog.Builder builder = new AlertDialog.Builder(ListCreateActivity.this);
            builder.setMessage(ListCreateActivity.this.getString(R.string.eliminadallalista))
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Removal happens only on the positive button; the negative button
                            // just dismisses the dialog.
                            contactsAdapter.getItems().remove(contact);
                            contactsAdapter.notifyDataSetChanged();
                        }
                    })
                    .setNegativeButton(R.string.no, null)
                    .show();

            // Returns the base listener's long-click result at once, while the dialog is still
            // waiting for an answer.
            return super.onItemLongClick(contact, view);
        }

        @Override
        public void onItemClick(Object item, View view) {
            // Casts and forwards to the Contacts overload, which intentionally does nothing.
            onItemClick((Contacts) item, view);
        }

        @Override
        public boolean onItemLongClick(Object item, View view) {
            return showDeleteDialog((Contacts)item, view);
        }
    }
}
