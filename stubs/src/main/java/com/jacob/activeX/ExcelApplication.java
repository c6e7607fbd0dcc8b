/*
 * Stand-in for Excel behind Jacob's COM calls: opens real .xls workbooks through POI HSSF
 * (sheets, cell ranges, values, save, save copy). An XML map's Import keeps the XML in the
 * workbook (cell A1 of a hidden sheet) and Export writes it back to a file.
 */
package com.jacob.activeX;

import com.jacob.com.Dispatch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellReference;

class ExcelApplication implements Dispatch.Target {
    private static final String XML_MAP_SHEET = "XmlMap";

    private final Dispatch workbooks = new Dispatch((name, kind, args) -> {
        if (!name.equals("Open")) {
            throw WordApplication.unknown(name);
        }
        return new Dispatch(new Workbook(new File((String) args[0])));
    });

    public Object invoke(String name, int kind, Object[] args) {
        switch (name) {
        case "Version":
            return "stand-in";
        case "Workbooks":
            return workbooks;
        case "Visible":
        case "DisplayAlerts":
        case "Quit":
            return null;
        default:
            throw WordApplication.unknown(name);
        }
    }

    /** An open workbook. */
    static class Workbook implements Dispatch.Target {
        private final File file;
        private final HSSFWorkbook book;

        Workbook(File file) {
            this.file = file;
            try (InputStream in = new FileInputStream(file)) {
                book = new HSSFWorkbook(in);
            } catch (Exception e) {
                throw new IllegalStateException("Can not open " + file + ": " + e.getMessage(), e);
            }
        }

        public Object invoke(String name, int kind, Object[] args) {
            switch (name) {
            case "ActiveSheet":
                return sheet(book.getSheetAt(book.getActiveSheetIndex()));
            case "Sheets":
                return new Dispatch((n, k, a) -> book.getSheet(a[0].toString()) == null ? null : sheet(book.getSheet(a[0].toString())));
            case "XmlMaps":
                return new Dispatch((n, k, a) -> new Dispatch(this::xmlMap));
            case "Save":
                write(file);
                return null;
            case "SaveCopyAs":
                write(new File(args[0].toString()));
                return null;
            case "Close":
                return null;
            default:
                throw WordApplication.unknown(name);
            }
        }

        private Object xmlMap(String name, int kind, Object[] args) {
            Sheet sheet = book.getSheet(XML_MAP_SHEET);
            try {
                if (name.equals("Import")) {
                    if (sheet == null) {
                        sheet = book.createSheet(XML_MAP_SHEET);
                        book.setSheetHidden(book.getSheetIndex(sheet), true);
                    }
                    cell(sheet, "A1").setCellValue(new String(Files.readAllBytes(new File(args[0].toString()).toPath()), StandardCharsets.UTF_8));
                } else if (name.equals("Export")) {
                    Files.write(new File(args[0].toString()).toPath(), (sheet == null ? "" : cell(sheet, "A1").getStringCellValue())
                            .getBytes(StandardCharsets.UTF_8));
                } else {
                    throw WordApplication.unknown(name);
                }
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            return null;
        }

        private static Dispatch sheet(Sheet sheet) {
            return new Dispatch((name, kind, args) -> {
                if (!name.equals("Range")) {
                    throw WordApplication.unknown(name);
                }
                Cell cell = cell(sheet, args[0].toString());
                return new Dispatch((n, k, a) -> {
                    if (k == Dispatch.Put) {
                        cell.setCellValue(String.valueOf(a[0]));
                        return null;
                    }
                    String value = new DataFormatter().formatCellValue(cell);
                    return value.length() == 0 ? null : value;
                });
            });
        }

        private static Cell cell(Sheet sheet, String name) {
            CellReference ref = new CellReference(name);
            Row row = sheet.getRow(ref.getRow()) == null ? sheet.createRow(ref.getRow()) : sheet.getRow(ref.getRow());
            return row.getCell(ref.getCol()) == null ? row.createCell(ref.getCol()) : row.getCell(ref.getCol());
        }

        private void write(File target) {
            try (OutputStream out = new FileOutputStream(target)) {
                book.write(out);
            } catch (Exception e) {
                throw new IllegalStateException("Can not save " + target + ": " + e.getMessage(), e);
            }
        }
    }
}
