/*
 * Maps one row of a join table that ties a logger connection to a pipe segment, with a segment
 * number kept in an indexed column. Both links are stored as foreign ids whose column definitions
 * cascade deletes, so removing either parent removes the entry. Neither link is auto-refreshed, so
 * after a query only their ids are filled in.
 */
package eu.alvavan.common.android.model.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class LoggerConnectionEntry {
    /**
     * Assigned by the database when the row is created, so it stays 0 on an entry that has not
     * been saved.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnDefinition = "integer references loggerConnection(id) on delete cascade",
            foreign = true, canBeNull = false)
    private LoggerConnection loggerConnection;
    @DatabaseField(columnDefinition = "integer references pipeSegment(id) on delete cascade",
            foreign = true, canBeNull = false)
    private PipeSegment pipeSegment;
    @DatabaseField(canBeNull = false, indexName = "idx_logger_connection_segment_no")
    private int segmentNo;

    /**
     * ORMLite builds the rows it reads through this no-argument constructor.
     */
    LoggerConnectionEntry(){}

    public LoggerConnectionEntry(int segmentNo, LoggerConnection loggerConnection, PipeSegment pipeSegment) {
        super();
        this.setSegmentNo(segmentNo);
        this.setLoggerConnection(loggerConnection);
        this.setPipeSegment(pipeSegment);
    }

    public int getId() {
        return id;
    }

    public LoggerConnection getLoggerConnection() {
        return loggerConnection;
    }

    public PipeSegment getPipeSegment() {
        return pipeSegment;
    }

    public int getSegmentNo() {
        return segmentNo;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLoggerConnection(LoggerConnection loggerConnection) {
        this.loggerConnection = loggerConnection;
    }

    public void setPipeSegment(PipeSegment pipeSegment) {
        this.pipeSegment = pipeSegment;
    }

    public void setSegmentNo(int segmentNo) {
        this.segmentNo = segmentNo;
    }
}
