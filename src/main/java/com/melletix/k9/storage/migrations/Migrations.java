/*
 * Upgrades an older message store schema in place: it reads the database's stored version and runs
 * every migration step from that version up to the newest, in ascending order. Each step works on
 * the same db handle, and some also use the migrations helper.
 */
package com.melletix.k9.storage.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.melletix.k9.mailstore.MigrationsHelper;

public class Migrations {
    /**
     * A version outside 61 to 70 matches no case and runs nothing, and this method never writes a
     * new version number to db.
     */
    public static void upgradeDatabase(SQLiteDatabase db, MigrationsHelper migrationsHelper) {
        int oldVersion = db.getVersion();

        // Each case falls through so that all later migrations run as well
        switch (oldVersion) {
            case 61: {
                MigrationTo62.addServerIdColumnToFoldersTable(db);
            }

            // Version 62 has no step of its own, so a version 62 database starts at the same step
            // as version 63.
            case 62:
            case 63: {
                MigrationTo64.addExtraValuesTables(db);
            }

            case 64: {
                MigrationTo65.addLocalOnlyColumnToFoldersTable(db, migrationsHelper);
            }

            case 65: {
                MigrationTo66.addEncryptionTypeColumnToMessagesTable(db);
            }

            case 66: {
                MigrationTo67.addTypeColumnToFoldersTable(db, migrationsHelper);
            }

            case 67: {
                MigrationTo68.addOutboxStateTable(db);
            }

            case 68: {
                MigrationTo69 migration69 = new MigrationTo69(db);
                migration69.createPendingDelete();
            }

            case 69: {
                MigrationTo70 migration70 = new MigrationTo70(db);
                migration70.removePushState();
            }

            case 70: {
                MigrationTo71 migration71 = new MigrationTo71(db);
                migration71.cleanUpFolderClass();
            }
        }
    }
}
