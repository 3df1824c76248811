package androidx.databinding;

/**
 * The mapper that DataBindingUtil loads by name: it merges the program's mapper, which brings in
 * the base-adapters mapper as its dependency.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new br.com.melvovo.android.DataBinderMapperImpl());
  }
}
