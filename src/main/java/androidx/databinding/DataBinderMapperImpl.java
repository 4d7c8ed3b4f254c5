package androidx.databinding;

/**
 * The mapper DataBindingUtil creates: it joins the per-package mappers of this program. Each
 * mapper's own dependencies (com.calvitia.ui's lists com.calvitia.map's, template_campus's lists template_core's; all list the base
 * adapters' mapper) are added by MergedDataBinderMapper, once per class.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.calvitia.ui.DataBinderMapperImpl());
        addMapper(new com.calvitia.map.DataBinderMapperImpl());
        addMapper(new com.calvitia.template_core.DataBinderMapperImpl());
        addMapper(new com.calvitia.template_campus.DataBinderMapperImpl());
    }
}
