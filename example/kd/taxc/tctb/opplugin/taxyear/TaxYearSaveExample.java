// The start: does the host platform's part of saving tax year records read from a file, one a
// line, through TaxYearSaveOp, and prints each record's number with "saved" or its errors.
package kd.taxc.tctb.opplugin.taxyear;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Runs tax year records, one per line, through the validators TaxYearSaveOp registers and stores
 * each record that passes. main reads the lines and prints the results, save validates and stores,
 * and parse builds the record. Accepted records are stored before the next line is read, so later
 * lines meet them in the store.
 */
public class TaxYearSaveExample {

    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        for (String line : Files.readAllLines(Path.of(args[0]))) {
            if (!line.isBlank() && !line.startsWith("#")) {
                String number = line.trim().split("\\s+")[1];
                List<String> errors = save(line);
                // remove(0) prints the first error beside the number and keeps the loop below from
                // printing it twice: errors [a, b] print "P2: a", then "P2: b".
                out.println(number + ": " + (errors.isEmpty() ? "saved" : errors.remove(0)));
                errors.forEach(error -> out.println(number + ": " + error));
            }
        }
    }

    /** Saves one record given as "id number group scope enable orgs", giving back its errors. */
    static List<String> save(String line) {
        DynamicObject record = parse(line);
        AddValidatorsEventArgs args = new AddValidatorsEventArgs();
        new TaxYearSaveOp().onAddValidators(args);
        ExtendedDataEntity entity = new ExtendedDataEntity(record);
        List<String> errors = new ArrayList<>();
        for (AbstractValidator validator : args.getValidators()) {
            validator.setDataEntities(new ExtendedDataEntity[]{entity});
            validator.validate();
            // Errors are read back through the same entity object the validator was given, so they
            // are collected in validator order.
            errors.addAll(validator.getErrors(entity));
        }
        // Because the record is stored only after every validator passes, validators never see
        // this record and a refused record never reaches the store.
        if (errors.isEmpty()) {
            QueryServiceHelper.save("tctb_taxyear", record);
        }
        return errors;
    }

    private static DynamicObject parse(String line) {
        // The limit of 6 keeps the organisation list whole even though names hold spaces, as in
        // "7:O7:Org 7"; a line with fewer than six fields throws at fields[5].
        String[] fields = line.trim().split("\\s+", 6);
        DynamicObject record = new DynamicObject();
        record.set("id", Long.parseLong(fields[0]));
        record.set("number", fields[1]);
        DynamicObject group = new DynamicObject();
        group.set("id", Long.parseLong(fields[2]));
        record.set("group", group);
        record.set("applicationscope", fields[3]);
        record.set("enable", fields[4]);
        DynamicObjectCollection orgRows = new DynamicObjectCollection();
        // "-" gives an empty organisation entry, and each comma-separated "id:number:name" becomes
        // one row; the limit of 3 lets a name hold colons.
        for (String orgField : "-".equals(fields[5]) ? new String[0] : fields[5].split(",")) {
            String[] idNumberName = orgField.split(":", 3);
            DynamicObject org = new DynamicObject();
            org.set("id", Long.parseLong(idNumberName[0]));
            org.set("number", idNumberName[1]);
            org.set("name", idNumberName[2]);
            DynamicObject orgRow = new DynamicObject();
            orgRow.set("org", org);
            orgRows.add(orgRow);
        }
        record.set("orgentryentity", orgRows);
        return record;
    }
}
