/*
 * Persists a named layer of a pipe network that belongs to a project, with an optional imported
 * date. Its pipe nodes and segments are ORMLite foreign collections filled from the rows that
 * point back to it, and deleting the project deletes the layer.
 */
package eu.alvavan.common.android.model.db;

import app.network.pipe.NullPipe;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class PipeLayer implements NullPipe {
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * Required and indexed for lookups by name.
     */
    @DatabaseField(canBeNull = false, indexName = "idx_pipe_layer_name")
    private String name;
    @DatabaseField(dataType = DataType.DATE_STRING)
    private Date imported;
    @ForeignCollectionField
    private ForeignCollection<PipeNode> nodes;
    @ForeignCollectionField
    private ForeignCollection<PipeSegment> segments;
    @DatabaseField(columnDefinition = "integer references project(id) on delete cascade",
            foreign = true, canBeNull = false)
    private Project project;

    /**
     * Used by ORMLite to build the rows it reads from the database.
     */
    PipeLayer() {
    }

    /**
     * Leaves project unset; since its column cannot be null, setProject must be called before the
     * layer is saved.
     */
    public PipeLayer(String name) {
        this.setName(name);
    }

    @Override
    public Integer getId() {
        return id;
    }

    public Date getImported() {
        return imported;
    }

    public String getName() {
        return name;
    }

    public ForeignCollection<PipeNode> getNodes() {
        return nodes;
    }

    public Project getProject() {
        return project;
    }

    public ForeignCollection<PipeSegment> getSegments() {
        return this.segments;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImported(Date imported) {
        this.imported = imported;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProject(Project project) {
        this.project = project;
    }
}
