/*
 * Runs one iBATIS statement once for each element of a list inside a JDBC batch. The batch is
 * flushed every commitSize statements, and the row counts that each executeBatch call reports are
 * summed into the result.
 */
package com.talvivex.solar.db;

import com.ibatis.sqlmap.client.SqlMapExecutor;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import org.springframework.orm.ibatis.SqlMapClientCallback;

final class BatchCallback implements SqlMapClientCallback {
    private final String sname;
    private final Object obj;
    private final BatchType type;
    private final int commitSize;

    BatchCallback(String sname, Object obj, BatchType type, int commitSize) {
        this.sname = sname;
        this.obj = obj;
        this.type = type;
        this.commitSize = commitSize;
    }

    public Object doInSqlMapClient(SqlMapExecutor executor) throws SQLException {
        int count = 0;
        int total = 0;
        // obj must be a List; any other type fails here with ClassCastException before a batch is
        // started.
        List<?> list = (List<?>) obj;

        executor.startBatch();
        for (Iterator<?> iterator = list.iterator(); iterator.hasNext();) {
            Object element = iterator.next();

            switch (this.type) {
                case INSERT:
                    executor.insert(this.sname, element);
                    break;
                case UPDATE:
                    executor.update(this.sname, element);
                    break;
                case DELETE:
                    executor.delete(this.sname, element);
                    break;
            }
            count++;
            // With commitSize 200 and 450 elements, the batch is flushed after 200 and after 400,
            // and the last 50 go in the final flush below; a commitSize of 0 makes this modulo
            // throw ArithmeticException.
            if (count % this.commitSize == 0) {
                total += executor.executeBatch();
                // A new batch must be opened after each flush so the following elements are
                // batched again.
                executor.startBatch();
            }
        }
        // Flushes the remainder; this runs even for an empty list, so the total is then only what
        // this call returns.
        total += executor.executeBatch();
        return total;
    }
}
