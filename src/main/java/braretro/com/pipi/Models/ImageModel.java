/*
 * Keeps images as local rows keyed by the server image id. processImage upserts one from JSON
 * through getImageModelByID, and a null image yields null.
 */
package braretro.com.pipi.Models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import braretro.com.pipi.Models.Json.Image;

@Table(id = "_id", name = "ImageModel")
public class ImageModel extends Model {

    @Column(name = "id", unique = true)
    public Long id;
    @Column(name = "sourceID")
    public String sourceID;

    public static ImageModel processImage(Image image) {

        ImageModel imageModel = null;

        if (image != null) {
            imageModel = getImageModelByID(image.id);

            if (imageModel == null) {
                imageModel = new ImageModel();
            }

            imageModel.id = image.id;
            imageModel.sourceID = image.sourceID;

            imageModel.save();

        }

        return imageModel;
    }

    /**
     * Returns null when no row has that id, and processImage then inserts a new row.
     */
    public static ImageModel getImageModelByID(Long id) {
        return new Select()
                .from(ImageModel.class)
                .where("id = ?", id)
                .executeSingle();
    }


}
