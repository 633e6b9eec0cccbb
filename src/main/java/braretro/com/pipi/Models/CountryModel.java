/*
 * Stores countries in a local ActiveAndroid table and upserts them from server JSON.
 * processCountry finds the row by server countryID, creates one if none exists, overwrites all
 * three columns and saves.
 */
package braretro.com.pipi.Models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import braretro.com.pipi.Models.Json.Country;

@Table(id = "_id", name = "CountryModel")
public class CountryModel extends Model {

    @Column(name = "countryID", unique = true)
    public Long countryID;
    @Column(name = "countryCode")
    public String countryCode;
    @Column(name = "countryName")
    public String countryName;


    /**
     * Returns null for a null input without touching the database. Otherwise the returned model
     * has been saved, so it has a local row id.
     */
    public static CountryModel processCountry(Country country) {

        CountryModel countryModel = null;

        if (country != null) {
            // Looks up by the server countryID column, so a re-sent country finds its row.
            countryModel = new Select().from(CountryModel.class).where("countryID = ?", country.countryID).executeSingle();

            if (countryModel == null) {
                countryModel = new CountryModel();
            }

            countryModel.countryID = country.countryID;
            countryModel.countryCode = country.countryCode;
            countryModel.countryName = country.countryName;

            countryModel.save();

        }

        return countryModel;
    }


}
