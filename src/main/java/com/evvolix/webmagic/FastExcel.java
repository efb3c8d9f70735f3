package com.evvolix.webmagic;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.nutz.lang.Files;
import org.nutz.lang.Mirror;

/**
 * Reads the rows of a workbook's sheet into objects: row 0 names the fields of the row class, and
 * rows are read from the start row on.
 */
public class FastExcel {

	private final Workbook workbook;

	/**
	 * Cells are read as they are displayed, so a numeric status of 1 comes through as "1" and not
	 * "1.0".
	 */
	private final DataFormatter formatter = new DataFormatter();

	private int startRow;

	private String sheetName;

	public FastExcel(String path) throws InvalidFormatException, IOException {
		// A path that is no file is looked for on the class path.
		File file = Files.findFile(path);
		// The third argument opens the workbook read-only, so reading never writes back to the
		// file.
		workbook = WorkbookFactory.create(file == null ? new File(path) : file, null, true);
	}

	public void setStartRow(int startRow) {
		this.startRow = startRow;
	}

	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;
	}

	/**
	 * One object a row; a missing sheet gives an empty list, and blank rows are passed over.
	 */
	public <T> List<T> parse(Class<T> clazz) {
		List<T> list = new ArrayList<T>();
		Sheet sheet = workbook.getSheet(sheetName);
		// Row 0 is the header; without it no field names are known.
		if (sheet == null || sheet.getRow(0) == null) {
			return list;
		}
		Row header = sheet.getRow(0);
		Mirror<T> mirror = Mirror.me(clazz);
		// Both bounds are zero-based and inclusive. The default start of 0 reads the header row as
		// data too.
		for (int i = startRow; i <= sheet.getLastRowNum(); i++) {
			Row row = sheet.getRow(i);
			if (row == null) {
				continue;
			}
			T obj = mirror.born();
			boolean blank = true;
			// getLastCellNum is one past the last header cell. Cells to the right of the header
			// are never read.
			for (int c = 0; c < header.getLastCellNum(); c++) {
				String field = formatter.formatCellValue(header.getCell(c)).trim();
				String value = formatter.formatCellValue(row.getCell(c)).trim();
				// A cell with no header name, or with no text, leaves that field at its default.
				if (field.isEmpty() || value.isEmpty()) {
					continue;
				}
				blank = false;
				mirror.setValue(obj, field, value);
			}
			// An object whose named cells were all empty is built but not kept.
			if (!blank) {
				list.add(obj);
			}
		}
		return list;
	}

	public void close() throws IOException {
		workbook.close();
	}
}
