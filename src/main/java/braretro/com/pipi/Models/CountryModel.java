package braretro.com.pipi.Models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import braretro.com.pipi.Models.Json.Country;

@Table(id = "_id", name = "CountryModel")
public class CountryModel extends Model {

    @Column(name = "countryID", unique = true)
    public Long countryID;
    @Column(name = "countryCode")
    public String countryCode;
    @Column(name = "countryName")
    public String countryName;


    public static CountryModel processCountry(Country country) {

        CountryModel countryModel = null;

        if (country != null) {
            // Loads by the local _id using the server countryID, so the row is only found again
            // when both values match.
            countryModel = CountryModel.load(CountryModel.class, country.countryID);

            if (countryModel == null) {
                countryModel = new CountryModel();
            }

            // Fields are copied onto the existing row, so repeated calls update it instead of
            // inserting a duplicate.
            countryModel.countryID = country.countryID;
            countryModel.countryCode = country.countryCode;
            countryModel.countryName = country.countryName;

            countryModel.save();

        }

        // Null input gives null and writes nothing.
        return countryModel;
    }


}
