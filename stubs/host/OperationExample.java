// Stand-in for the host's operation service (the host can't be had here): it loads an
// operation plug-in by class name and runs it on bills read from a JSON file, as the host does
// on save, submit or audit, and prints what the plug-in's checks report.
package host;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.mvc.SessionManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OperationExample {

    /** Arguments: operate key, operation plug-in class, JSON file. */
    public static void main(String[] args) throws Exception {
        String json = new String(Files.readAllBytes(Paths.get(args[2])), StandardCharsets.UTF_8);
        List<String> messages = run(args[0], args[1], JsonParser.parseString(json).getAsJsonObject());
        if (messages.isEmpty()) {
            System.out.println("Operation " + args[0] + " passed.");
        }
        messages.forEach(System.out::println);
    }

    /**
     * Fills the data service with "store" and the session with "views", then runs the plug-in
     * on "dataEntities": its validators first, and only if none reported, the transaction step.
     */
    public static List<String> run(String operateKey, String opPluginClass, JsonObject input)
            throws ReflectiveOperationException, ParseException {
        if (input.has("store")) {
            for (Map.Entry<String, JsonElement> entity : input.getAsJsonObject("store").entrySet()) {
                for (DynamicObject dataEntity : (DynamicObjectCollection) toValue(entity.getValue())) {
                    BusinessDataServiceHelper.put(entity.getKey(), dataEntity);
                }
            }
        }
        if (input.has("views")) {
            for (Map.Entry<String, JsonElement> view : input.getAsJsonObject("views").entrySet()) {
                DynamicObject pageData = (DynamicObject) toValue(view.getValue());
                IDataModel model = includeEntry -> pageData;
                SessionManager.getCurrent().putView(view.getKey(), () -> model);
            }
        }
        DynamicObjectCollection bills = (DynamicObjectCollection) toValue(input.get("dataEntities"));
        AbstractOperationServicePlugIn opPlugIn = (AbstractOperationServicePlugIn) Class.forName(opPluginClass)
                .getDeclaredConstructor().newInstance();

        AddValidatorsEventArgs addValidators = new AddValidatorsEventArgs();
        opPlugIn.onAddValidators(addValidators);
        ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[bills.size()];
        for (int i = 0; i < dataEntities.length; i++) {
            dataEntities[i] = new ExtendedDataEntity(bills.get(i));
        }
        List<String> messages = new ArrayList<>();
        for (AbstractValidator validator : addValidators.getValidators()) {
            validator.setDataEntities(dataEntities);
            validator.setOperateKey(operateKey);
            validator.validate();
            messages.addAll(validator.getErrorMessages());
        }
        if (messages.isEmpty()) {
            try {
                opPlugIn.beforeExecuteOperationTransaction(new BeforeOperationArgs(bills.toArray(new DynamicObject[0])));
            } catch (KDBizException e) {
                messages.add(e.getMessage());
            }
        }
        return messages;
    }

    /** Objects become DynamicObjects, arrays entry rows, numbers exact BigDecimals, yyyy-MM-dd dates. */
    private static Object toValue(JsonElement json) throws ParseException {
        if (json.isJsonObject()) {
            DynamicObject dataEntity = new DynamicObject();
            for (Map.Entry<String, JsonElement> property : json.getAsJsonObject().entrySet()) {
                dataEntity.set(property.getKey(), toValue(property.getValue()));
            }
            return dataEntity;
        }
        if (json.isJsonArray()) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            for (JsonElement row : json.getAsJsonArray()) {
                rows.add((DynamicObject) toValue(row));
            }
            return rows;
        }
        if (json.isJsonNull()) {
            return null;
        }
        JsonPrimitive value = json.getAsJsonPrimitive();
        if (value.isNumber()) {
            return value.getAsBigDecimal();
        }
        if (value.isBoolean()) {
            return value.getAsBoolean();
        }
        String text = value.getAsString();
        return text.matches("\\d{4}-\\d{2}-\\d{2}") ? new SimpleDateFormat("yyyy-MM-dd").parse(text) : text;
    }
}
