package com.lanlaria.activities.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lanlaria.R;
import com.lanlaria.activities.chat.ChatActivity;
import com.lanlaria.base.dialogs.AppResources;
import com.lanlaria.base.views.CircularTextView;
import com.lanlaria.database.RealmManager;
import com.lanlaria.helper.AlertDialogHelper;
import com.lanlaria.helper.ContactListHelper;
import com.lanlaria.helper.JidHelper;
import com.lanlaria.model.Contacts;

import org.parceler.Parcels;

import java.util.Collections;

/**
 * Profile of one contact (extra CONTACT, a wrapped Contacts): picture, name, status and number.
 * For a contact who uses the app, the first button opens the chat with it and the second blocks or
 * unblocks it; for anyone else the buttons invite the number to the app.
 */
public class ContactProfileActivity extends AppCompatActivity {

  Toolbar toolbar;
  LinearLayout invitarow;
  LinearLayout bloccarow;
  TextView labelnumber;
  TextView labelphone;
  TextView button1;
  TextView button2;
  TextView textstatus;
  TextView textuser;
  CircularTextView imageletter;
  ImageView image;

  private Unbinder unbinder;
  private Contacts contact;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_contact_profile);
    unbinder = ButterKnife.bind(this);

    setSupportActionBar(toolbar);

    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    Contacts parceled = Parcels.unwrap(getIntent().getParcelableExtra("CONTACT"));

    if (parceled == null) {
      finish();
      return;
    }

    // The stored contact is read again, so the block state shown is the current one.
    contact = Contacts.getById(parceled.getId(), RealmManager.getDb());

    if (contact == null) {
      contact = parceled;
    }

    bindContact();
  }

  @Override
  protected void onDestroy() {
    if (unbinder != null) {
      unbinder.unbind();
    }

    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  private void bindContact() {
    String name = contact.getUsername() != null && !contact.getUsername().isEmpty() ? contact.getUsername() : contact.getFullName();

    setTitle(name);
    textuser.setText(name);
    textstatus.setText(contact.getStatus());
    labelnumber.setText(R.string.numero);
    labelphone.setText(contact.getPhoneNumbers());

    if (contact.getImageUrl() != null && !contact.getImageUrl().isEmpty()) {
      image.setVisibility(View.VISIBLE);
      imageletter.setVisibility(View.GONE);

      AppResources.getInstance().loadImage(contact.getImageUrl(), image);
    } else {
      image.setVisibility(View.GONE);
      imageletter.setVisibility(View.VISIBLE);

      imageletter.setText(name != null && !name.isEmpty() ? name.substring(0, 1).toUpperCase() : "");
      imageletter.setBackgroundColor(AppResources.getColorForName(name, this));
    }

    if (contact.isUsingApp()) {
      invitarow.setVisibility(View.GONE);
      bloccarow.setVisibility(View.VISIBLE);

      button1.setText(R.string.invia_messaggio);
      button2.setText(contact.isBlocked() ? R.string.sblocca : R.string.blocca);
    } else {
      invitarow.setVisibility(View.VISIBLE);
      bloccarow.setVisibility(View.GONE);

      button1.setText(R.string.invita);
    }
  }

  /**
   * Opens the chat with an app user, or invites a contact who is not one.
   */
  void msgBtnClick() {
    if (contact.isUsingApp()) {
      Intent intent = new Intent(this, ChatActivity.class);
      intent.putExtra("CONTACT", contact.getUuid());

      startActivity(intent);
      finish();
    } else {
      JidHelper.INSTANCE.inviteByPhone(contact.getPhoneNumbers(), result -> {
        if (result != null && result) {
          Toast.makeText(this, R.string.invito_inviato, Toast.LENGTH_LONG).show();
        } else {
          AlertDialogHelper.showError(this);
        }
      });
    }
  }

  /**
   * Blocks or unblocks the contact on the server; the local flag follows once the server agrees,
   * and incoming messages from a blocked contact are dropped.
   */
  void lockBtnClick() {
    boolean block = !contact.isBlocked();
    String uuid = contact.getUuid();

    JidHelper.INSTANCE.setContactsBlocked(Collections.singletonList(contact), block, result -> {
      if (result != null && result) {
        ContactListHelper.setContactBlocked(uuid, block, RealmManager.getDb());

        bindContact();
      } else {
        AlertDialogHelper.showError(this);
      }
    });
  }
}
