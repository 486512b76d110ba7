/*
 * Stores a single-player game's state in an on-device SQLite database: one character profile row,
 * a level-to-experience table, spell and item catalogs, and received and sent private messages.
 * Constructing the helper opens the database, which runs onCreate on first use, and then fills the
 * levels table if it is empty. Each profile stat writer updates one column of the row whose id
 * matches the given string. getProfile reads the first profile row back by column position, so the
 * column order in onCreate and the indexes in getProfile must stay in step. Most writers catch any
 * exception and return its message, or "ok" when none was thrown.
 */
package pl.torrolor.endlessblow.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import pl.torrolor.endlessblow.interfaces.MainActivityContract;
import pl.torrolor.endlessblow.model.PrivateMessage;
import pl.torrolor.endlessblow.model.Profile;

public class DBHelper extends SQLiteOpenHelper implements MainActivityContract.Model {
    /**
     * The context given to the constructor, which is also passed to SQLiteOpenHelper.
     */
    public Context context;


    public DBHelper(Context context) {
        // Version 1 of Database.db; raising this number makes the next open run onUpgrade, which
        // drops and rebuilds every table.
        super(context, "Database.db", null, 1);
        this.context = context;

        // countLvls is the first database access, so it opens the file and triggers onCreate or
        // onUpgrade before counting; an empty levels table, as left by either of those, gets its
        // thresholds seeded here.
        if (countLvls() == 0) {
            insertLvls();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // getProfile reads these columns by position, id at 0 through gold at 11, so a new column
        // belongs at the end. lvl, exp, hp, mp, strength and speed are declared unique, so
        // inserting a row that repeats any of those values from an existing row fails.
        db.execSQL("create table profile(" +
                "id integer primary key autoincrement, " +
                "lvl integer not null unique, " +
                "exp integer not null unique, " +
                "hp integer not null unique, " +
                "hpMax integer not null, " +
                "mp integer not null unique, " +
                "mpMax integer not null, " +
                "strength integer not null unique, " +
                "speed integer not null unique, " +
                "lvl_points_as integer not null, " +
                "lvl_points_un integer, " +
                "gold integer)");

        // There is no primary key; the unique constraints on lvl and exp make each duplicate
        // insert fail, so running insertLvls a second time leaves the table unchanged.
        db.execSQL("create table levels" +
                "(lvl integer not null UNIQUE, " +
                "exp integer not null UNIQUE)");

        db.execSQL("create table magic(" +
                "spell_id integer primary key autoincrement, " +
                "spell_name text, " +
                "spell_mp text)");
        db.execSQL("create table items(" +
                "item_id integer primary key autoincrement, " +
                "item_name text, " +
                "item_category text, " +
                "item_value text)");
        // The received and sent tables declare pm_from and pm_to in opposite order, which is why
        // the two readers below use different column indexes.
        db.execSQL("create table private_messages_received(" +
                "pm_id integer primary key autoincrement, " +
                "pm_from text, " +
                "pm_to text, " +
                "date text, " +
                "content text)");
        db.execSQL("create table private_messages_sent(" +
                "pm_id integer primary key autoincrement, " +
                "pm_to text, " +
                "pm_from text, " +
                "date text, " +
                "content text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All six tables are dropped, so profile, items, spells and messages are lost; levels are
        // refilled afterwards by the constructor's count check, not by onCreate.
        db.execSQL("DROP TABLE IF EXISTS profile");
        db.execSQL("DROP TABLE IF EXISTS levels");
        db.execSQL("DROP TABLE IF EXISTS magic");
        db.execSQL("DROP TABLE IF EXISTS items");
        db.execSQL("DROP TABLE IF EXISTS private_messages_received");
        db.execSQL("DROP TABLE IF EXISTS private_messages_sent");
        onCreate(db);
    }


    /**
     * Returns every stored sent message, with no filter by sender and no ORDER BY.
     */
    public List<PrivateMessage> getSentMessages() {
        List<PrivateMessage> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from private_messages_sent", null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                // In this table indexes 3, 2, 1 and 4 are date, pm_from, pm_to and content, so the
                // constructor receives date, sender, recipient and content, the same order
                // getReceivedMessages builds.
                list.add(new PrivateMessage(cursor.getString(3), cursor.getString(2), cursor.getString(1), cursor.getString(4)));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return list;
    }

    /**
     * Only rows whose pm_to equals loggedUser are returned; the value is bound as a query
     * parameter, not spliced into the SQL.
     */
    public List<PrivateMessage> getReceivedMessages(String loggedUser) {
        List<PrivateMessage> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from private_messages_received where pm_to = ?", new String[]{String.valueOf(loggedUser)});
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                // Here pm_from is index 1 and pm_to is index 2, the reverse of the sent table.
                list.add(new PrivateMessage(cursor.getString(3), cursor.getString(1), cursor.getString(2), cursor.getString(4)));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return list;
    }

    /**
     * Returns "ok" unless an exception is thrown; insert signals a rejected row by returning -1
     * rather than throwing, so such a row still yields "ok".
     */
    public String addReceivedMessage(PrivateMessage pm) {
        String result;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("pm_from", pm.getFrom());
            cv.put("pm_to", pm.getTo());
            cv.put("date", pm.getDate());
            cv.put("content", pm.getMsg());
            db.insert("private_messages_received", null, cv);
            result = "ok";
        } catch (Exception e) {
            result = e.getMessage();
        }
        return result;
    }

    /**
     * Rows are inserted one at a time without a transaction, so if an exception stops the loop,
     * earlier rows stay stored and the exception message is returned; an empty list returns "ok"
     * without writing anything.
     */
    public String addReceivedMessages(List<PrivateMessage> lst) {
        String result;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            for (PrivateMessage pm : lst) {
                ContentValues cv = new ContentValues();
                cv.put("pm_from", pm.getFrom());
                cv.put("pm_to", pm.getTo());
                cv.put("date", pm.getDate());
                cv.put("content", pm.getMsg());
                db.insert("private_messages_received", null, cv);
            }
            result = "ok";
        } catch (Exception e) {
            result = e.getMessage();
        }
        return result;
    }

    public String addSentMessage(String to, String from, String msg) {
        String result;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("pm_to", to);
            cv.put("pm_from", from);
            // The timestamp comes from the device clock in local time at the moment of the call,
            // to the minute; the English locale fixes the digits and separators of the stored
            // yyyy-MM-dd HH:mm text.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
            cv.put("date", sdf.format(Calendar.getInstance().getTime()));
            cv.put("content", msg);
            db.insert("private_messages_sent", null, cv);
            result = "ok";
        } catch (Exception e) {
            result = e.getMessage();
        }
        return result;
    }


    /**
     * Writes the starting stats: level 1, 0 experience, 100 of 100 hp, 10 of 10 mp, and zero for
     * strength, speed, gold and both level point columns.
     */
    public String newGameProfile() {
        String result;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();

            cv.put("lvl", 1);
            cv.put("exp", 0);
            cv.put("hp", 100);
            cv.put("hpMax", 100);
            cv.put("mp", 10);
            cv.put("mpMax", 10);
            cv.put("strength", 0);
            cv.put("lvl_points_as", 0);
            cv.put("lvl_points_un", 0);
            cv.put("speed", 0);
            cv.put("gold", 0);
            // getProfile reads the first profile row; if its id is 1, that row is overwritten in
            // place, otherwise a new row is inserted. On an empty table the id is whatever a fresh
            // Profile holds, so the insert path is taken unless that default is 1.
            if(getProfile().getId() != 1) {
                db.insert("profile", null, cv);
            }
            else db.update("profile", cv, "ID=?",new String[]{"1"});
            result = "ok";
        } catch (Exception e) {
            result = e.getMessage();
        }
        return result;
    }

    /**
     * Only the first row the query returns is read; with no rows, the Profile is returned as its
     * constructor left it.
     */
    @Override
    public Profile getProfile() {
        Profile profile = new Profile();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from profile", null);

        try {


            if (cursor.moveToNext()) {

                // Values come back as strings and are parsed; if lvl_points_un or gold is null,
                // parseInt throws, the catch below swallows the exception and any field after that
                // point keeps its default.
                profile.setId(Integer.parseInt(cursor.getString(0)));    //ID
                profile.setLvl(Integer.parseInt(cursor.getString(1)));   //Lvl
                profile.setExp(Integer.parseInt(cursor.getString(2)));   //Exp
                profile.setHp(Integer.parseInt(cursor.getString(3)));        //HP
                profile.setHpMax(Integer.parseInt(cursor.getString(4))); //HPMAX
                profile.setMp(Integer.parseInt(cursor.getString(5)));        //MP
                profile.setMpMax(Integer.parseInt(cursor.getString(6))); //MPMAX
                profile.setStrength(Integer.parseInt(cursor.getString(7))); //STRENGTH
                profile.setSpeed(Integer.parseInt(cursor.getString(8))); //SPEED
                profile.setLvlPointsAs(Integer.parseInt(cursor.getString(9)));//LVL POINTS AS
                profile.setLvlPointsUn(Integer.parseInt(cursor.getString(10)));//LVL POINTS UN
                profile.setGold(Integer.parseInt(cursor.getString(11))); //GOLD
            }
        } catch (Exception e) {
            String error = e.getMessage();
        }
        cursor.close();

        return profile;
    }

    /**
     * Replaces the gold column with the given value; it does not add to the stored amount. Like
     * every stat setter below, the ID=? filter matches the id column because SQLite column names
     * are case-insensitive, and "ok" is returned even when no row has that id.
     */
    public String addGold(String profileID, int gold) {
        String result;

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();

            cv.put("gold", gold);
            db.update("profile", cv, "ID=?", new String[]{profileID});

            result = "ok";
        } catch (Exception e) {
            result = e.getMessage();
        }
        return result;
    }

    /**
     * Stores speedUp as the new speed value, not as an increment.
     */
    public String setSpeed(String profileID, int speedUp) {
        String result;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();

            cv.put("speed", speedUp);

            db.update("profile", cv, "ID=?", new String[]{profileID});
            result = "ok";
        } catch (Exception e) {
            result = e.getMessage();
        }
        return result;
    }

    public String setLvlPointsUn(String profileID, int lvlPointsLeft) {
        String result;

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();

            cv.put("lvl_points_un", lvlPointsLeft);

            db.update("profile", cv, "ID=?", new String[]{profileID});

            result = "ok";
        } catch (Exception e) {
            result = e.getMessage();
        }
        return result;
    }

    public String setLvlPointsAs(String profileID, int lvlPointsAs){
        String result;

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();

            cv.put("lvl_points_as", lvlPointsAs);

            db.update("profile", cv, "ID=?", new String[]{profileID});

            result = "ok";
        } catch (Exception e) {
            result = e.getMessage();
        }
        return result;
    }

    public String setHpMax(String profileID, int hpMax) {
        String result;

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();

            cv.put("hpMax", hpMax);

            db.update("profile", cv, "ID=?", new String[]{profileID});

            result = "ok";
        } catch (Exception e) {
            result = e.getMessage();
        }
        return result;
    }

    public String setMpMax(String profileID, int mpMax) {
        String result;

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();

            cv.put("mpMax", mpMax);

            db.update("profile", cv, "ID=?", new String[]{profileID});

            result = "ok";
        } catch (Exception e) {
            result = e.getMessage();
        }
        return result;
    }

    @Override
    public String setHp(String profileID, int hpUpdated) {
        String result;

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();

            cv.put("hp", hpUpdated);

            db.update("profile", cv, "ID=?", new String[]{profileID});

            result = "ok";
        } catch (Exception e) {
            result = e.getMessage();
        }
        return result;
    }

    public String setMp(String profileID, int mpUpdated) {
        String result;

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();

            cv.put("mp", mpUpdated);

            db.update("profile", cv, "ID=?", new String[]{profileID});

            result = "ok";
        } catch (Exception e) {
            result = e.getMessage();
        }
        return result;
    }

    /**
     * Stores strUp as the whole strength value, so the caller passes the new total.
     */
    public String setStrength(String profileID, int strUp) {
        String result;

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();

            cv.put("strength", strUp);

            db.update("profile", cv, "ID=?", new String[]{profileID});

            result = "ok";
        } catch (Exception e) {
            result = e.getMessage();
        }
        return result;
    }

    public String setExp(String profileID, int exp) {
        String result;

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();

            cv.put("exp", exp);

            db.update("profile", cv, "ID=?", new String[]{profileID});

            result = "ok";
        } catch (Exception e) {
            result = e.getMessage();
        }
        return result;
    }

    /**
     * Writes the given level directly; nothing here reads the levels table or checks experience.
     */
    public String setLvlUp(String profileID, int lvl) {
        String result;

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();

            cv.put("lvl", lvl);

            db.update("profile", cv, "ID=?", new String[]{profileID});

            result = "ok";
        } catch (Exception e) {
            result = e.getMessage();
        }
        return result;
    }

    /**
     * count(*) always yields exactly one row, so moveToFirst and getInt(0) need no emptiness
     * check. Opening the writable database here also creates the schema on first run.
     */
    public int countLvls() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("select count(*) from levels", null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * Seeds thresholds for levels 2 to 10 as 10, 20, 40, 80, 140, 220, 320, 440 and 580
     * experience; level 1 has no row, so getExpRequirementsByLvl returns 0 for it.
     */
    public String insertLvls() {
        String result;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("lvl", 2);
            cv.put("exp", 10);
            db.insert("levels", null, cv);
            ContentValues cv1 = new ContentValues();
            cv1.put("lvl", 3);
            cv1.put("exp", 20);
            db.insert("levels", null, cv1);
            ContentValues cv2 = new ContentValues();
            cv2.put("lvl", 4);
            cv2.put("exp", 40);
            db.insert("levels", null, cv2);
            ContentValues cv3 = new ContentValues();
            cv3.put("lvl", 5);
            cv3.put("exp", 80);
            db.insert("levels", null, cv3);
            // cv3 is reused: put replaces the earlier lvl and exp values, so each insert sends
            // only the new pair.
            cv3.put("lvl", 6);
            cv3.put("exp", 140);
            db.insert("levels", null, cv3);
            cv3.put("lvl", 7);
            cv3.put("exp", 220);
            db.insert("levels", null, cv3);
            cv3.put("lvl", 8);
            cv3.put("exp", 320);
            db.insert("levels", null, cv3);
            cv3.put("lvl", 9);
            cv3.put("exp", 440);
            db.insert("levels", null, cv3);
            cv3.put("lvl", 10);
            cv3.put("exp", 580);
            db.insert("levels", null, cv3);

            result = "ok";
        } catch (Exception e) {
            result = e.getMessage();
        }

        return result;
    }

    /**
     * Looks the name up first and inserts only if no item with that name exists, storing category
     * and value as text. Returns "ok", the already-exists message or an exception message.
     */
    String insertItem(String item_name, String item_category, String item_value) {
        String toReturn;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery("Select * from items where item_name = ?", new String[]{String.valueOf(item_name)});
            if (cursor.getCount() > 0) {
                cursor.close();
                toReturn = "record in 'items' already exists";
            } else {
                cursor.close();

                ContentValues cv = new ContentValues();
                cv.put("item_name", item_name);
                cv.put("item_category", item_category);
                cv.put("item_value", item_value);
                db.insert("items", null, cv);
                toReturn = "ok";
            }
        } catch (Exception e) {
            toReturn = e.getMessage();
        }
        return toReturn;
    }

    /**
     * Uses the same duplicate check as insertItem, keyed on spell_name in the magic table.
     */
    String insertSpell(String spell_name, String spell_mp) {

        String toReturn;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery("Select * from magic where spell_name = ?", new String[]{String.valueOf(spell_name)});
            if (cursor.getCount() > 0) {
                cursor.close();
                toReturn = "record in 'magic' already exists";
            } else {
                cursor.close();
                ContentValues cv = new ContentValues();
                cv.put("spell_name", spell_name);
                cv.put("spell_mp", spell_mp);
                db.insert("magic", null, cv);
                toReturn = "ok";
            }
        } catch (Exception e) {
            toReturn = e.getMessage();
        }
        return toReturn;
    }

    /**
     * Returns the experience threshold stored for a level, or 0 when the table has no row for it,
     * which covers level 1 and below and every level above 10.
     */
    public int getExpRequirementsByLvl(int level) {
        SQLiteDatabase db = this.getReadableDatabase();
        int expNeeded = 0;

        Cursor cursor = null;
        try {
            // level is an int, so the concatenated SQL can only contain a number there.
            cursor = db.rawQuery("select * from levels where lvl=" + level, null);

            if (cursor.moveToNext()) {
                expNeeded = Integer.parseInt(cursor.getString(1));
            }
        } catch (Exception e) {
            String error = e.getMessage();
            Log.e("tag3", error);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Closing the database here means the next getReadableDatabase call reopens it;
            // getExpRequired goes through nine such open-and-close cycles.
            db.close();
        }
        return expNeeded;
    }

    // Sums the thresholds of the levels from level - 7 up to level + 1
    public int getExpRequired(int level) {
        // Levels with no row add 0. For level 3 the span is -4 to 4, giving 40 + 20 + 10 = 70; for
        // level 9 it is 2 to 10, giving 10 + 20 + 40 + 80 + 140 + 220 + 320 + 440 + 580 = 1850.
        return (getExpRequirementsByLvl(level + 1)) + getExpRequirementsByLvl(level)
                + getExpRequirementsByLvl(level - 1) + getExpRequirementsByLvl(level - 2)
                + getExpRequirementsByLvl(level - 3) + getExpRequirementsByLvl(level - 4)
                + getExpRequirementsByLvl(level - 5) + getExpRequirementsByLvl(level - 6)
                + getExpRequirementsByLvl(level - 7);
    }

    /**
     * Fills the spell and item catalogs in a fixed order and stops at the first insert that does
     * not return "ok". On such a result the same helper is called again and that second result is
     * returned, so on a database that already holds spell1 the method returns "record in 'magic'
     * already exists" without touching the items.
     */
    public String initiate() {

        {
            try {
                if (!(insertSpell("spell1", "1").equals("ok"))) {
                    return insertSpell("spell1", "1");
                }
                if (!(insertSpell("spell2", "2").equals("ok"))) {
                    return insertSpell("spell2", "2");
                }
                if (!(insertSpell("spell3", "3").equals("ok"))) {
                    return insertSpell("spell3", "3");
                }
                if (!(insertSpell("spell4", "4").equals("ok"))) {
                    return insertSpell("spell4", "4");
                }
                if (!(insertSpell("spell5", "5").equals("ok"))) {
                    return insertSpell("spell5", "5");
                }
                if (!(insertItem("small hp potion", "hp", "25").equals("ok"))) {
                    return insertItem("small hp potion", "hp", "250");
                }
                if (!(insertItem("medium hp potion", "hp", "50").equals("ok"))) {
                    return insertItem("medium hp potion", "hp", "500");
                }
                if (!(insertItem("large hp potion", "hp", "100").equals("ok"))) {
                    return insertItem("large hp potion", "hp", "1000");
                }
                if (!(insertItem("small mp potion", "mp", "25").equals("ok"))) {
                    return insertItem("small mp potion", "mp", "25");
                }
                if (!(insertItem("medium mp potion", "mp", "50").equals("ok"))) {
                    return insertItem("medium mp potion", "mp", "50");
                }

                return "ok";
            } catch (Exception e) {
                return e.getMessage();
            }
        }
    }


}
