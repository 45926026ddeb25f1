/*
 * Part of the stand-in for Realm: names one store, kept for the app's files folder.
 */
package io.realm;

import android.content.Context;

public class RealmConfiguration {

    final String path;

    private RealmConfiguration(String path) {
        this.path = path;
    }

    public static class Builder {
        private final String path;

        public Builder(Context context) {
            path = context.getFilesDir().getAbsolutePath();
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(path);
        }
    }
}
