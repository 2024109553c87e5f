/*
 * Holds one image for a repeater deployment as an ORMLite row, storing its MIME type and raw bytes
 * in a byte-array column. The unique, cascading foreign key allows at most one picture per
 * deployment and deletes it together with the deployment row; RepeaterDeployment.getPicture reads
 * it back as the first element of its collection.
 */
package eu.alvavan.common.android.model.db;

import androidx.annotation.NonNull;

import app.deployment.device.DeviceDeployment;
import app.deployment.device.Picture;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

public class RepeaterPicture implements Picture
{
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(canBeNull = false, columnDefinition = "integer references repeaterDeployment(id) on delete cascade", unique = true , foreign = true)
    private RepeaterDeployment repeaterDeployment;

    @DatabaseField(canBeNull = false)
    private String mimeType;

    @DatabaseField(canBeNull = false, dataType = DataType.BYTE_ARRAY)
    private byte[] imageData;

    public RepeaterPicture() {}

    public RepeaterPicture(byte[] imageData)
    {
        // Sets only the bytes; mimeType and the deployment are non-null columns and must be set
        // before the row is inserted.
        setImageData(imageData);
    }

    @Override
    public Integer getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public DeviceDeployment<?, ?> getDeployment()
    {
        return repeaterDeployment;
    }

    public void setDeployment(@NonNull DeviceDeployment<?, ?> deployment)
    {
        // Only a RepeaterDeployment is accepted; any other DeviceDeployment throws
        // ClassCastException.
        this.repeaterDeployment = (RepeaterDeployment) deployment;
    }

    @Override
    public byte[] getImageData()
    {
        return imageData;
    }

    public void setImageData(byte[] imageData)
    {
        this.imageData = imageData;
    }

    public String getMimeType()
    {
        return mimeType;
    }

    public void setMimeType(String mimeType)
    {
        this.mimeType = mimeType;
    }
}
