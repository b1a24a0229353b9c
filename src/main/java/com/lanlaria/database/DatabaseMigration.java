/*
 * Upgrades the stored Realm data step by step from any older schema version to the current one,
 * which RealmManager declares as 20. Each block handles one version, and every block but the last
 * increments oldVersion, so a database at version 3 runs blocks 3, 4, and so on through 19 within
 * one migrate call. Blocks must therefore stay in ascending order, and each must bump the counter
 * for the next one to run. Steps work on the dynamic schema through table and field names given as
 * strings: they add fields, create tables and rewrite existing rows through transform.
 */
package com.lanlaria.database;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.RealmList;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.Date;

class DatabaseMigration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        // All steps share this one schema object, so changes from an earlier step are visible to
        // later ones; step 8, for example, transforms the ContactLists table that step 3 created.
        RealmSchema schema = realm.getSchema();

        //From version 0: delete all data
        if (oldVersion == 0) {
            // Removes every object in every table, while the schema itself is kept and upgraded by
            // the following steps.
            realm.deleteAll();
            oldVersion++;
        }

        //From version 1: add rawContactId field
        if (oldVersion == 1) {
            // For every existing contact, rawContactId takes the old contactId value and contactId
            // is then overwritten, e.g. a row with contactId 42 ends with rawContactId 42.
            schema.get("Contacts")
                    .addField("rawContactId", String.class)
                    .transform(obj -> {
                        obj.set("rawContactId",
                                obj.getString("contactId"));
                        obj.set("contactId", "");
                    });

            oldVersion++;
        }

        //From version 2: add ownerId field
        if (oldVersion == 2) {
            // New string field; existing events get no value from this step.
            schema.get("Event")
                    .addField("ownerId", String.class);

            oldVersion++;
        }

        //From version 3: add ContactLists table
        if (oldVersion == 3) {
            // The list field links to Contacts rows, so the Contacts table must already exist in
            // the schema.
            schema.create("ContactLists")
                    .addField("", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("name", String.class)
                    .addField("image", byte[].class)
                    .addRealmListField("contacts", schema.get("Contacts"));

            oldVersion++;
        }

        //From version 4: add a flag copied from createdByMe
        if (oldVersion == 4) {
            schema.get("Event")
                    .addField("", boolean.class)
                    .transform(obj -> obj.set("", obj.getBoolean("createdByMe")));

            oldVersion++;
        }

        //From version 5: add banned field
        if (oldVersion == 5) {
            // The hasField checks skip adding a banned field that already exists, because adding a
            // field name twice fails.
            RealmObjectSchema event = schema.get("Event");
            if(!event.hasField("banned")) {
                event.addField("banned", boolean.class);
            }

            RealmObjectSchema groupChatUser = schema.get("GroupChatUser");
            if(!groupChatUser.hasField("banned")) {
                groupChatUser.addField("banned", boolean.class);
            }

            oldVersion++;
        }

        //From version 6: add eventChat field
        if (oldVersion == 6) {
            // A chat list becomes an event chat exactly when its event link is non-null, e.g. a
            // chat with a linked event gets true and a chat without one gets false.
            schema.get("ChatLists")
                    .addField("eventChat", boolean.class)
                    .transform(obj -> obj.set("eventChat", obj.getObject("event") != null));

            oldVersion++;
        }

        //From version 7: set updatedAt from the last message time
        if (oldVersion == 7) {
            schema.get("Event")
                    .transform(obj -> {
                        // Takes the time of the last element in the event's group chat message
                        // list as updatedAt; events whose chat has no messages keep their current
                        // updatedAt.
                        RealmList<DynamicRealmObject> messages = obj.getObject("groupChat").getList("messages");
                        if (!messages.isEmpty()) {
                            DynamicRealmObject lastMessage = messages.last();
                            obj.set("updatedAt", lastMessage.getDate("time"));
                        }
                    });

            oldVersion++;
        }

        //From version 8: delete ContactLists with an empty primary key
        if (oldVersion == 8) {
            schema.get("ContactLists")
                    .transform(obj -> {
                        String id = obj.getString("");
                        if (id == null || id.isEmpty()) {
                            obj.deleteFromRealm();
                        }
                    });

            oldVersion++;
        }

        //From version 9: add silentDate field
        if (oldVersion == 9) {
            // Existing chat lists start with no silent date.
            schema.get("ChatLists")
                    .addField("silentDate", Date.class);

            oldVersion++;
        }

        //From version 10: add allcanwrite field
        if (oldVersion == 10) {
            // Turns the flag on for every existing event, overriding the false that a new boolean
            // field starts with.
            schema.get("Event")
                    .addField("allcanwrite", boolean.class)
                    .transform(obj -> obj.set("allcanwrite", true));

            oldVersion++;
        }

        //From version 11: add extra data fields on events
        if (oldVersion == 11) {
            schema.get("Event")
                    .addField("displayName", String.class)
                    .addField("phoneNumber", String.class)
                    .addField("profilePicUrl", String.class);

            oldVersion++;
        }

        //From version 12: add EventsSeen table
        if (oldVersion == 12) {
            // New table keyed by an int event id, created empty.
            schema.create("EventsSeen")
                    .addField("eventId", int.class, FieldAttribute.PRIMARY_KEY);

            oldVersion++;
        }

        //From version 13: add originalPath field
        if (oldVersion == 13) {
            schema.get("MediaItems")
                    .addField("originalPath", String.class);
            oldVersion++;
        }

        //From version 14: add directlink field
        if (oldVersion == 14) {
            schema.get("Event")
                    .addField("directlink", String.class);
            oldVersion++;
        }

        //From version 15: add public and closed fields
        if (oldVersion == 15) {
            // Existing polls get Public set to true and closed left false; field names are
            // case-sensitive, so any later access must use the capital P spelling.
            schema.get("Polls")
                    .addField("Public", boolean.class)
                    .addField("closed", boolean.class)
                    .transform(obj -> obj.set("Public", true));

            oldVersion++;
        }

        //From version 16: add eventUser field
        if (oldVersion == 16) {
            schema.get("PollAnswersUsers")
                    .addRealmObjectField("eventUser", schema.get("GroupChatUser"))
                    .transform(obj -> {
                        // Reads the row's user id and its poll's eventId, finds the event with
                        // that id parsed as an int, then looks for a member of that event's group
                        // chat whose uuid equals the user id, e.g. eventId 17 looks up event 17; a
                        // missing event or member leaves eventUser null, and a non-numeric eventId
                        // makes parseInt throw NumberFormatException, which aborts the migration.
                        String idUser = (String) obj.get("idUser");
                        String eventId = obj.getObject("poll").getString("eventId");

                        DynamicRealmObject event = realm.where("Event")
                                .equalTo("", Integer.parseInt(eventId))
                                .findFirst();

                        DynamicRealmObject eventUser = event != null ? event.getObject("groupChat")
                                .getList("users")
                                .where()
                                .equalTo("uuid", idUser)
                                .findFirst() : null;

                        obj.set("eventUser", eventUser);
                    });

            oldVersion++;
        }

        //From version 17: add style field
        if (oldVersion == 17) {
            // Existing messages get style 0.
            schema.get("ChatMessages")
                    .addField("style", int.class);

            realm.where("ChatMessagesReadings")
                    .isNull("")
                    .findAll().deleteAllFromRealm();

            oldVersion++;
        }

        //From version 18: add mentions and links fields
        if (oldVersion == 18) {
            // LinkItem and MentionItem are created first, because the list fields added to
            // ChatMessages below need their schemas to exist; a mention links to a GroupChatUser
            // row and stores an int range start and end.
            RealmObjectSchema linkItemSchema = schema.create("LinkItem")
                    .addField("", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("url", String.class)
                    .addField("title", String.class)
                    .addField("description", String.class);

            RealmObjectSchema groupChatUserSchema = schema.get("GroupChatUser");

            RealmObjectSchema mentionItemSchema = schema.create("MentionItem")
                    .addField("", String.class, FieldAttribute.PRIMARY_KEY)
                    .addRealmObjectField("user", groupChatUserSchema)
                    .addField("rangeStart", int.class)
                    .addField("rangeEnd", int.class);

            RealmObjectSchema messageSchema = schema.get("ChatMessages");
            messageSchema.addRealmListField("links", linkItemSchema);
            messageSchema.addRealmListField("mentions", mentionItemSchema);

            oldVersion++;
        }

        //From version 19: add replyTo field
        if (oldVersion == 19) {
            RealmObjectSchema messageSchema = schema.get("ChatMessages");
            // Self-reference: a message can point to another ChatMessages row as the one it
            // replies to.
            messageSchema.addRealmObjectField("replyTo", messageSchema);
        }
    }

}
