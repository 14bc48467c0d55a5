/*
 * Captures the type List of List of Map so Jackson can deserialize JSON into that nested shape,
 * keeping the FormController it was created with.
 */
package cn.com.quaralio.form;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;
import java.util.Map;

class FormController$1 extends TypeReference<List<List<Map<String, Object>>>> {
    final FormController formController;

    FormController$1(FormController formcontroller) {
        super();
        formController = formcontroller;
    }
}
