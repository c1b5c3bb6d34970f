/*
 * Wraps a SQLiteStatement so that executeInsert and executeUpdateDelete each run inside a Sentry
 * child span named "db.sql.query". The span is marked OK, or INTERNAL_ERROR with the exception
 * attached, and is finished in either case. Exceptions are rethrown after being recorded. When
 * y.j() yields null, no span is made and the statement simply runs.
 */
package com.zy16163.cloudphone.core

import android.database.sqlite.SQLiteStatement
import io.sentry.SpanStatus
import io.sentry.y

class SQLiteStatementWrapper(delegate: SQLiteStatement) : SQLiteProgramWrapper(delegate), DbStatement {
    private val statement = delegate

    override fun executeInsert(): Long {
        val sql = statement.toString()
        // Keeps the text two characters after the first colon, e.g. "SQLiteProgram: DELETE FROM t"
        // gives "DELETE FROM t"; with no colon, only the first character is dropped.
        val statementSql = sql.substring(sql.indexOf(':') + 2)
        val mainSpan = y.j()
        val childSpan = mainSpan?.startChild("db.sql.query",statementSql)
        try {
            val result = statement.executeInsert()
            childSpan?.setStatus(SpanStatus.OK)
            return result
        }catch (e:Exception){
            childSpan?.setStatus(SpanStatus.INTERNAL_ERROR)
            childSpan?.setThrowable(e)
            throw e
        }finally {
            childSpan?.finish()
        }
    }

    override fun executeUpdateDelete(): Int {
        val sql = statement.toString()
        val statementSql = sql.substring(sql.indexOf(':') + 2)
        val mainSpan = y.j()
        val childSpan = mainSpan?.startChild("db.sql.query",statementSql)
        try {
            val result = statement.executeUpdateDelete()
            childSpan?.setStatus(SpanStatus.OK)
            return result
        }catch (e:Exception){
            childSpan?.setStatus(SpanStatus.INTERNAL_ERROR)
            childSpan?.setThrowable(e)
            throw e
        }finally {
            childSpan?.finish()
        }
    }
}
